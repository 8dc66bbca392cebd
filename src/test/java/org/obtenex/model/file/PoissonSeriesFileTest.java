/*
 * Writes a one-series PoissonSeries XML document to a temporary file, reads it back through
 * ListReader with the PoissonSeries rules, and evaluates it 10 days after its reference epoch.
 * Position and velocity are compared with closed forms. The variable unit of 1000 turns km into
 * metres, and the time unit of 86400 s turns per-day derivatives into per-second velocities.
 */
package org.obtenex.model.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.obtenex.model.ephemeris.Ephemeris;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.time.ConstantDiffTimescale;
import org.obtenex.model.time.JulianDateFactory;
import org.obtenex.model.time.Timescale;
import org.obtenex.model.unit.StateVector;

public class PoissonSeriesFileTest {

	/** x = 2 + 3 sin(0.5 t) + 4 cos(0.5 t) km, t in days from JD 2451545 TT; y = t km; z = 0. */
	private static final String XML = "<ephemerides><poissonSeries baseNodeName=\"A\" targetNodeName=\"B\""
			+ " timescaleName=\"TT\" validFrom=\"2451000\" validTo=\"2452000\" referenceEpoch=\"2451545\""
			+ " timeUnit=\"86400\" argumentUnit=\"1\" variableUnit=\"1000\" errorRMS=\"0\""
			+ " linearExtrapolationRange=\"0\" expressionType=\"XYZ\">"
			+ "<arguments><frequency f=\"0.5\"/></arguments><variables>"
			+ "<variable><power secularValue=\"2\"><term idx=\"0\" sin=\"3\" cos=\"4\"/></power></variable>"
			+ "<variable><power secularValue=\"0\"/><power secularValue=\"1\"/></variable>"
			+ "<variable><power secularValue=\"0\"/></variable>"
			+ "</variables></poissonSeries></ephemerides>";

	@Test
	public void readsAndEvaluatesSeries() throws Exception {
		// A temporary file, removed when the JVM exits.
		File file = File.createTempFile("series", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), XML.getBytes("UTF-8"));
		List<Class<? extends ListElementRules>> rules = Collections.<Class<? extends ListElementRules>>singletonList(
				PoissonSeriesRules.class);
		List<Ephemeris> list = new ListReader<Ephemeris>("ephemerides", rules).readElements(file.getPath());
		assertEquals(1, list.size());
		Ephemeris series = list.get(0);
		assertEquals("B", series.targetNodeName());

		// The TT date is resolved through TAI, so both timescales must be present.
		JulianDateFactory times = new JulianDateFactory(Arrays.<Timescale>asList(
				new ConstantDiffTimescale("TAI", 0, 1), new ConstantDiffTimescale("TT", 32.184, 1)));
		// t is in days because the time unit is 86400 s. At t = 10 the argument is 0.5 · 10 = 5
		// rad.
		double t = 10;
		StateVector state = series.getState(times.getJulianDate("TT", 2451545 + t));
		Vector3 p = state.getPosition().getVector();
		// The series is in km. Multiplying by the variable unit of 1000 gives metres.
		assertEquals(1000 * (2 + 3 * Math.sin(0.5 * t) + 4 * Math.cos(0.5 * t)), p.getX(), 1e-6);
		assertEquals(1000 * t, p.getY(), 1e-6);
		Vector3 v = state.getVelocity().getVector();
		// d/dt of 3 sin(0.5t) + 4 cos(0.5t) is 0.5(3 cos − 4 sin) per day. Dividing by 86400 gives
		// m/s.
		assertEquals(1000 * 0.5 * (3 * Math.cos(0.5 * t) - 4 * Math.sin(0.5 * t)) / 86400, v.getX(), 1e-9);
		// y = t km rises 1000 m per day, which is 1000/86400 m/s.
		assertEquals(1000.0 / 86400, v.getY(), 1e-9);
	}
}
