/*
 * Exercises the ephemeris tools on generated inputs. A synthetic two-block DE406 ASCII file is
 * read by JPLDEReader and checked against an independent Chebyshev evaluation in checkBody. Two
 * PoissonSeries written as XML are read, written back with toXML, read again, and converted with
 * changeUnits, and their states must match the originals at several dates. Other tests cover
 * linear-combination arguments, EphemerisSet joining validity ranges, ExtrapolatedEphemeris cache
 * eviction, and Star.main's printed Spica place. Temporary files live in the tmp folder.
 */
package org.obtenex.model.ephemeris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.obtenex.model.body.Star;
import org.obtenex.model.file.JPLDEReader;
import org.obtenex.model.file.ListElementRules;
import org.obtenex.model.file.ListReader;
import org.obtenex.model.file.PoissonSeriesRules;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.time.ConstantDiffTimescale;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.JulianDateFactory;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.time.Timescale;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;

/** JPL DE ASCII reading, PoissonSeries.toXML round trip, PoissonSeries.changeUnits and argument forms, EphemerisSet and ExtrapolatedEphemeris. */
public class SeriesToolsTest {

	/**
	 * Gives each test a fresh directory, removed after the test, for the generated DE and XML
	 * files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * TT and TDB share the same 32.184 s offset from TAI and rate 1, so here a TDB date equals the
	 * TT date.
	 */
	private final JulianDateFactory times = new JulianDateFactory(Arrays.<Timescale>asList(
			new ConstantDiffTimescale("TAI", 0, 1), new ConstantDiffTimescale("TT", 32.184, 1),
			new ConstantDiffTimescale("TDB", 32.184, 1)));

	/** DE406 layout (1-based start in a 728-number block, coefficients, subintervals) of three bodies. */
	private static final int[] MERCURY = { 3, 14, 4 }, MOON = { 381, 13, 8 }, SUN = { 693, 12, 1 };

	/** Number i of block b in the JPL "0.nnnnD+ee" form. */
	private static String number(int b, int i) {
		// A repeatable mantissa from 1000 to 9999. For b = 0, i = 2: n = 1074 and the sign is
		// positive, giving 0.1074… D+02 = 10.74. The sign is negative when (i + b) is divisible by
		// 3.
		int n = 1000 + (i * 37 + b * 101) % 9000;
		return ((i + b) % 3 == 0 ? "-" : " ") + "0." + n + "00000000000000D+0" + (i % 6);
	}

	@Test
	public void readsJplDeAsciiFile() throws Exception {
		// Three block boundaries 32 days apart. Block b covers start[b] to start[b + 1].
		double[] start = { 2451536.5, 2451568.5, 2451600.5 };
		String[][] blocks = new String[2][728];
		StringBuilder text = new StringBuilder();
		for (int b = 0; b < 2; b++) {
			// Each block starts with a header line holding its 1-based number and the count 728.
			text.append(String.format("%6d%6d%n", b + 1, 728));
			// The first two numbers are the block's start and end JD, written as a mantissa times
			// 10^7. For example, 2451536.5 × 10 = 24515365 becomes 0.24515365D+07.
			blocks[b][0] = " 0." + (long) (start[b] * 10) + "0000000000D+07";
			blocks[b][1] = " 0." + (long) (start[b + 1] * 10) + "0000000000D+07";
			for (int i = 2; i < 728; i++)
				blocks[b][i] = number(b, i);
			// Three numbers per line. 728 is not a multiple of 3, so the last line (i = 726) is
			// padded with a zero third value.
			for (int i = 0; i < 729; i += 3)
				text.append(String.format("%26s%26s%26s%n", blocks[b][i], blocks[b][i + 1],
						i + 2 < 728 ? blocks[b][i + 2] : " 0.000000000000000000D+00"));
		}
		File file = tmp.newFile("ascp2000.406");
		Files.write(file.toPath(), text.toString().getBytes("US-ASCII"));

		List<ChebyshevPolynomial> list = new JPLDEReader().getEphemerides(file.getPath());
		// Eleven bodies are expected. Index 9 is the Moon, relative to Earth ICRF, and index 10 is
		// the Sun.
		assertEquals(11, list.size());
		assertEquals("Mercury ICRF", list.get(0).targetNodeName());
		assertEquals("Earth ICRF", list.get(9).baseNodeName());
		// Mercury in the 2nd block, 3rd subinterval; the Moon in the 1st block, 6th subinterval
		checkBody(list.get(0), blocks[1], MERCURY, 2451568.5 + 2 * 8 + 3.1);
		// The Moon has 8 subintervals of 4 days. +5·4 + 1.3 lands in the sixth.
		checkBody(list.get(9), blocks[0], MOON, 2451536.5 + 5 * 4 + 1.3);
		// The Sun has one 32-day subinterval covering the whole second block.
		checkBody(list.get(10), blocks[1], SUN, 2451590.25);
	}

	/** Two timeranges added as a list: the second, [2451555, 2451565), at tau 0.5 gives 1 + 4/2 - 7/2. */
	@Test
	public void addsIntervalsFromList() throws Exception {
		// After the two intervals are added, validTo is 2451565. For the second interval,
		// [2451555, 2451565), date 2451562.5 maps to x = (2451562.5 − 2451560)/5 = 0.5.
		ChebyshevPolynomial ch = new ChebyshevPolynomial("A", "B", 2451545, 10, "TT", 1);
		double[][] first = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } }, second = { { 1, 0, 0 }, { 4, 0, 0 }, { 7, 0, 0 } };
		ch.addInterval(Arrays.asList(first, second));
		assertEquals(2451565, ch.validTo().toDouble(), 0);
		assertEquals(-0.5, ch.getState(times.getJulianDate("TT", 2451562.5)).getPosition().getVector().getX(), 1e-6);
	}

	/** A constant ephemeris valid over [from, to) TAI, null for an unbounded end. */
	private static Ephemeris span(final Double from, final Double to) {
		// FixedEphemeris supplies the state. Only the validity bounds are replaced.
		return new FixedEphemeris("A", "B") {
			public DateValue validFrom() {
				return from == null ? null : new DateValue(from, "TAI");
			}

			public DateValue validTo() {
				return to == null ? null : new DateValue(to, "TAI");
			}
		};
	}

	/** A later member first, then an earlier one; and a first member with no end. */
	@Test
	public void ephemerisSetJoinsEarlierMembers() {
		// Members are given out of time order. The set must still span from the earliest start,
		// 100, to the latest end, 300.
		EphemerisSet set = new EphemerisSet(Arrays.asList(span(200.0, 300.0), span(100.0, 200.0)));
		assertEquals(100, set.validFrom().toDouble(), 0);
		assertEquals(300, set.validTo().toDouble(), 0);
		// When a member has no end, the set's end is null as well.
		set = new EphemerisSet(Arrays.asList(span(200.0, null), span(100.0, 200.0)));
		assertEquals(100, set.validFrom().toDouble(), 0);
		assertNull(set.validTo());
	}

	/** Room for two states: of three dates far apart, the first is dropped and computed again. */
	@Test
	public void extrapolatedEphemerisKeepsCacheSize() throws Exception {
		// A one-element array, so the anonymous subclass can count calls to the wrapped getState.
		final int[] calls = { 0 };
		// Cache size 2, linear extrapolation range 1 day. The dates are 10 days apart, so no
		// request can be served by extrapolating from a cached state.
		ExtrapolatedEphemeris e = new ExtrapolatedEphemeris(new FixedEphemeris("A", "B") {
			public TimeInterval linearExtrapolationRange() {
				return new TimeInterval(1);
			}

			public StateVector getState(JulianDate time) {
				calls[0]++;
				return super.getState(time);
			}
		}, 2);
		for (double jd : new double[] { 2451545, 2451555, 2451565, 2451545 })
			e.getState(times.getJulianDate("TAI", jd));
		// Three distinct dates make three calls. The repeat of 2451545 makes a fourth, because
		// that state was evicted when the third date was cached.
		assertEquals(4, calls[0]);
	}

	private static double parse(String s) {
		// The JPL text uses a Fortran D exponent, which Double.parseDouble does not accept until
		// it becomes E.
		return Double.parseDouble(s.trim().replace('D', 'E'));
	}

	/** Compares with T_n(x) = cos(n acos x), dT_n/dx = n sin(n acos x) / sin(acos x). */
	private void checkBody(ChebyshevPolynomial ch, String[] block, int[] layout, double jd) throws Exception {
		// The coefficient count per coordinate. The subinterval length in days is 32 divided by
		// the number of subintervals.
		int n = layout[1];
		double length = 32.0 / layout[2];
		double blockStart = parse(block[0]);
		JulianDate t = times.getJulianDate("TDB", jd);
		// The date is read back in TDB so the expected value uses exactly the time the ephemeris
		// receives.
		jd = t.getDouble("TDB"); // the date after the round trip through TAI
		int sub = (int) Math.floor((jd - blockStart) / length);
		// Maps the date to x in [−1, 1] within its subinterval. With θ = acos x, cos kθ equals
		// T_k(x).
		double theta = Math.acos(2 * (jd - blockStart - sub * length) / length - 1);
		StateVector state = ch.getState(t);
		Vector3 p = state.getPosition().getVector();
		Vector3 v = state.getVelocity().getVector();
		double[] got = { p.getX(), p.getY(), p.getZ(), v.getX(), v.getY(), v.getZ() };
		for (int dim = 0; dim < 3; dim++) {
			double pos = 0, vel = 0, size = 0;
			for (int k = 0; k < n; k++) {
				// The layout start is 1-based. Within a subinterval, coordinates x, y and z each
				// hold n coefficients in turn, and subintervals follow one another in blocks of
				// 3n.
				double c = parse(block[layout[0] - 1 + (sub * 3 + dim) * n + k]);
				pos += c * Math.cos(k * theta);
				vel += c * k * Math.sin(k * theta) / Math.sin(theta);
				// The tolerance is scaled by Σ|c|k², which grows with the size of the derivative
				// terms.
				size += Math.abs(c) * k * k;
			}
			assertEquals(pos * 1000, got[dim], size * 1e-10); // km -> m
			// dx/dt is 2/length per day. Multiplying by 1000 and dividing by 86400 turns km/day
			// into m/s.
			assertEquals(vel * 2 / length * 1000 / 86400, got[dim + 3], size * 1e-13); // km/day -> m/s
		}
	}

	/**
	 * Every series built here shares the TT timescale, the validity range 2451000–2452000,
	 * reference epoch J2000 and a 86400 s time unit. The nodes, units, expression type, arguments
	 * and variables are filled in from the parameters.
	 */
	private static String series(String nodes, String units, String type, String args, String vars) {
		return "<poissonSeries " + nodes + " timescaleName='TT' validFrom='2451000' validTo='2452000'"
				+ " referenceEpoch='2451545' timeUnit='86400' " + units + " expressionType='" + type + "'><arguments>"
				+ args + "</arguments><variables>" + vars + "</variables></poissonSeries>";
	}

	/** XYZ in metres (frequencies only) and RaDecPm in degrees (polynomial and multipliers). */
	private static final String XML = "<ephemerides>" + series("baseNodeName='A' targetNodeName='B'",
			"argumentUnit='1' variableUnit='1' errorRMS='0.001'", "XYZ",
			"<frequency f='0.5'/><frequency f='0.2'/><polynomial><coeff c='0'/><coeff c='0.01'/></polynomial>",
			"<variable><power secularValue='2000'><term idx='0' sin='3000' cos='4000'/></power></variable>"
					+ "<variable><power secularValue='0'><term idx='2' sin='0' cos='700'/></power>"
					+ "<power secularValue='1000'><term idx='1' sin='5' cos='0'/></power></variable>"
					+ "<variable><power secularValue='0'/></variable>")
			+ series("baseNodeName='B' targetNodeName='C'",
					"argumentUnit='0.017453292519943295' variableUnit='0.017453292519943295' errorRMS='0'", "RaDecPm",
					"<polynomial><coeff c='125.045'/><coeff c='-0.0529921'/></polynomial><frequency f='13.0120009'/>"
							+ "<multipliers><mult idx='0' m='2'/><mult idx='1' m='-1'/></multipliers>",
					"<variable><power secularValue='269.9949'><term idx='0' sin='-3.8787' cos='0'/></power>"
							+ "<power secularValue='0.0000000849'/></variable>"
							+ "<variable><power secularValue='66.5392'><term idx='2' sin='0' cos='1.5419'/></power></variable>"
							+ "<variable><power secularValue='38.3213'><term idx='1' sin='3.561' cos='0.1'/></power>"
							+ "<power secularValue='13.17635815'/></variable>")
			+ "</ephemerides>";

	private List<PoissonSeries> read(String xml) throws Exception {
		// Each call writes a new temporary file, so several reads in one test do not overwrite one
		// another.
		File file = tmp.newFile();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		List<Class<? extends ListElementRules>> rules = Collections
				.<Class<? extends ListElementRules>>singletonList(PoissonSeriesRules.class);
		return new ListReader<PoissonSeries>("ephemerides", rules).readElements(file.getPath());
	}

	@Test
	public void toXmlReadsBackAndChangeUnitsKeepsState() throws Exception {
		List<PoissonSeries> series = read(XML);
		PoissonSeries xyz = series.get(0), radec = series.get(1);
		// The RaDecPm series must come through toXML with its expression type named, then be read
		// back as the second element.
		String out = PoissonSeries.toXML(new PoissonSeries[] { xyz, radec }, 1e-9);
		assertTrue(out, out.contains("expressionType=\"RaDecPm\""));
		List<PoissonSeries> back = read(out);
		assertEquals(2, back.size());
		// changeUnits: metres -> km for the position, degrees -> radians for the angles
		PoissonSeries km = PoissonSeries.changeUnits(xyz, 1000);
		PoissonSeries rad = PoissonSeries.changeUnits(radec, 1);
		String kmXml = PoissonSeries.toXML(new PoissonSeries[] { km }, 1e-9);
		assertTrue(kmXml, kmXml.contains("variableUnit=\"1000.0\"") && kmXml.contains("secularValue=\"2.000"));
		// Dates near both ends of the validity range and at the reference epoch.
		for (double jd : new double[] { 2451001.3, 2451545, 2451777.7, 2451999.9 }) {
			JulianDate t = times.getJulianDate("TT", jd);
			StateVector a = xyz.getState(t);
			// The XYZ series is compared within 1e-7 m. The RaDecPm orientation, below, is
			// compared within 1e-12 on unit axes.
			assertSame(a, back.get(0).getState(t), 1e-7);
			assertSame(a, km.getState(t), 1e-7);
			StateVector o = radec.getState(t);
			assertSame(o, back.get(1).getState(t), 1e-12);
			assertSame(o, rad.getState(t), 1e-12);
			// y = 700 cos(0.01 t') + t'(1000 + 5 sin(0.2 t')) m, t' = jd - 2451545
			double d = jd - 2451545;
			assertEquals(700 * Math.cos(0.01 * d) + d * (1000 + 5 * Math.sin(0.2 * d)),
					a.getPosition().getVector().getY(), 1e-6);
		}
	}

	/** x = 3000 sin a + 4000 cos a with the argument a = 2 (0.5 t) - 0.2 t given as a LinearCombination. */
	@Test
	public void linearCombinationArgument() throws Exception {
		PoissonSeries.Variable x = new PoissonSeries.Variable(new PoissonSeries.Power[] {
				new PoissonSeries.Power(0, new PoissonSeries.Term[] { new PoissonSeries.Term(2, 3000, 4000) }) });
		// A variable with no powers, used for y and z.
		PoissonSeries.Variable zero = new PoissonSeries.Variable(new PoissonSeries.Power[0]);
		PoissonSeries ps = new PoissonSeries("A", "B", "TT", new DateValue(2451000, "TT"), new DateValue(2452000, "TT"),
				2451545, 86400, 1, 1, 0, new TimeInterval(1), PoissonSeries.ExpressionType.XYZ,
				new Object[] { new PoissonSeries.Frequency(0.5), new PoissonSeries.Frequency(0.2),
						new PoissonSeries.LinearCombination(new int[] { 2, -1 }) },
				new PoissonSeries.Variable[] { x, zero, zero });
		// Argument 2 combines the two frequencies as 2·0.5 − 0.2 = 0.8 per day, times days from
		// the epoch.
		double a = 0.8 * (2451777.7 - 2451545);
		assertEquals(3000 * Math.sin(a) + 4000 * Math.cos(a),
				ps.getState(times.getJulianDate("TT", 2451777.7)).getPosition().getVector().getX(), 1e-6);
	}

	/** Star.main with the standard data: Spica from Earth CIRS at JD 2454467.05 TDB ≈ 13h25m12.0s, −11.2038°. */
	@Test
	public void starMainPrintsApparentPlaceOfSpica() throws Exception {
		// System.out is redirected to capture the printed line, and restored in finally so a
		// failure in main does not leave later tests writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			Star.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Groups 1–6 capture hours, minutes and seconds of RA, then degrees, arcminutes and
		// arcseconds of declination, each possibly negative.
		Matcher m = Pattern.compile("Spica = (\\d+)h (\\d+)m ([\\d.]+)s (-?\\d+)\u00B0(-?\\d+)'(-?[\\d.]+)\"")
				.matcher(buffer.toString("UTF-8"));
		assertTrue(buffer.toString("UTF-8"), m.find());
		double[] v = new double[6];
		for (int i = 0; i < 6; i++)
			v[i] = Double.parseDouble(m.group(i + 1));
		// RA is compared in seconds of time within 0.05 s. Declination is compared in degrees
		// within 0.0003°, about 1″.
		assertEquals(13 * 3600 + 25 * 60 + 12.0, v[0] * 3600 + v[1] * 60 + v[2], 0.05); // seconds of time
		assertEquals(-11.2038, v[3] + v[4] / 60 + v[5] / 3600, 0.0003); // degrees
	}

	/** Positions and velocities, or the orientation's axes and ω × axes, agree within tol. */
	private static void assertSame(StateVector e, StateVector g, double tol) {
		// Velocity tolerances are the position or axis tolerance times 1e-4.
		if (e.containsPosition()) {
			assertVector(e.getPosition().getVector(), g.getPosition().getVector(), tol);
			assertVector(e.getVelocity().getVector(), g.getVelocity().getVector(), tol * 1e-4);
		} else {
			// Rotating the x and y axes is enough, because for a rotation the image of z is their
			// cross product.
			for (Position axis : new Position[] { new Position(1, 0, 0), new Position(0, 1, 0) }) {
				assertVector(e.getOrientation().rotate(axis).getVector(), g.getOrientation().rotate(axis).getVector(), tol);
				assertVector(e.getAngularVelocity().linearVelocityAtPosition(axis).getVector(),
						g.getAngularVelocity().linearVelocityAtPosition(axis).getVector(), tol * 1e-4);
			}
		}
	}

	private static void assertVector(Vector3 e, Vector3 g, double tol) {
		assertEquals(e.getX(), g.getX(), tol);
		assertEquals(e.getY(), g.getY(), tol);
		assertEquals(e.getZ(), g.getZ(), tol);
	}
}
