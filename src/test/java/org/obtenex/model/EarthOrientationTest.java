/*
 * Checks the model's orientation and star data against outside references. The first test compares
 * the CIRS pole coordinates X, Y and the CIO locator s from the IAU 2000A series, each within one
 * milliarcsecond through check. The second finds the March 2026 equinox as the minimum of the
 * Sun's apparent ecliptic longitude seen from Earth. The third compares Spica's catalogued
 * direction and distance at J2000. Each test builds its own ephemeris or model from the data
 * files.
 */
package org.obtenex.model;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.obtenex.analysis.solver.AnalyticGoal;
import org.obtenex.analysis.stock.FunctionLongitudeSeparation;
import org.obtenex.digest.ModelData;
import org.obtenex.model.observer.ApparentObserver;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.ephemeris.Ephemeris;
import org.obtenex.model.file.ListElementRules;
import org.obtenex.model.file.ListReader;
import org.obtenex.model.file.PoissonSeriesRules;
import org.obtenex.model.file.StarCatalogRules;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.time.JulianDateFactory;
import org.obtenex.model.unit.Orientation;
import org.obtenex.model.unit.Position;

/** data/iau2000a_1mas.xml and data/hipparcos_catalog_100.xml read the way ModelData reads them. */
public class EarthOrientationTest {
	/**
	 * One milliarcsecond in radians: π/180 per degree, then 3600e3 milliarcseconds per degree.
	 */
	private static final double MAS = Math.PI / 180 / 3600e3;

	/** Reference X, Y, s: IAU 2006/2000A, erfa.xys06a. */
	@Test
	public void cirsOrientationMatchesIau2006() throws Exception {
		// Only the PoissonSeries rules are registered, and the first element read is taken as the
		// orientation series.
		Ephemeris e = new ListReader<Ephemeris>("ephemerides", Collections.<Class<? extends ListElementRules>>singletonList(
				PoissonSeriesRules.class)).readElements("data/iau2000a_1mas.xml").get(0);
		JulianDateFactory f = new JulianDateFactory(TimescaleDataTest.timescales());
		// The argument is a TT Julian day. The expected X, Y and s are in radians.
		check(e.getState(f.getJulianDate("TT", 2460676.5)).getOrientation(), // 2025-01-01
				2.429600921945e-03, 3.437084802915e-05, -4.252194242806e-08);
		check(e.getState(f.getJulianDate("TT", 2671690.5)).getOrientation(), // 2600-01-01
				5.828985903371e-02, -3.893640031991e-03, 3.726679510547e-05);
	}

	/**
	 * The Sun's apparent longitude from the true equinox of date is 0 at the March equinox. Reference:
	 * erfa epv00 + ab, rotated by ecm06, plus nut06a's dpsi: 2026-03-20 14:45:57.4 UTC.
	 */
	@Test
	public void marchEquinox2026() throws Exception {
		SkyModelImpl model = new SkyModelImpl("Solar System Barycenter ICRF", ModelData.getStandardModelData());
		FunctionLongitudeSeparation longitude = new FunctionLongitudeSeparation(
				new ApparentObserver("ecl", model.getNode("Earth ECLI")), model.getNode("Sun"), new TimeInterval(10));
		// The search window is 20 UTC days, JD 2461110.5 to 2461130.5. The minimum of the
		// separation is where the longitude reaches 0.
		double equinox = longitude.getPoint(AnalyticGoal.MINIMUM, model.getJulianDate("UTC", 2461110.5),
				model.getJulianDate("UTC", 2461130.5)).getDate().getDouble("UTC");
		// A tolerance of 1/1440 day is one minute.
		assertEquals(2461120.115248, equinox, 1.0 / 1440);
	}

	private static void check(Orientation o, double x, double y, double s) {
		// The image of the CIRS z axis is the pole, whose x and y components are X and Y. The
		// image of the CIRS x axis is the CIO direction.
		Vector3 pole = o.rotate(new Position(0, 0, 1)).getVector();
		Vector3 cio = o.rotate(new Position(1, 0, 0)).getVector();
		assertEquals(x, pole.getX(), MAS);
		assertEquals(y, pole.getY(), MAS);
		// CIRS -> GCRS = Rz(E) Ry(d) Rz(-(E + s)) (IERS); undo Rz(E) Ry(d) on the CIRS x axis
		double ee = Math.atan2(pole.getY(), pole.getX()), d = Math.asin(Math.hypot(pole.getX(), pole.getY()));
		// u and v are the CIO's x and y after a rotation by −E about z. For E = 0 they are its own
		// x and y.
		double u = Math.cos(ee) * cio.getX() + Math.sin(ee) * cio.getY();
		double v = Math.cos(ee) * cio.getY() - Math.sin(ee) * cio.getX();
		// cos d·u − sin d·z removes the tilt d. The angle left in that plane is −(E + s), so s is
		// −atan2(…) − E.
		assertEquals(s, -Math.atan2(v, Math.cos(d) * u - Math.sin(d) * cio.getZ()) - ee, MAS);
	}

	@Test
	public void spicaAsCatalogued() throws Exception {
		// The model gets only timescales and the 100-star catalogue, so Spica resolves without any
		// planetary ephemeris.
		SkyModelData data = new SkyModelData();
		data.addTimescales(TimescaleDataTest.timescales());
		data.addStarCatalogs(new ListReader<StarCatalog>("starCatalogs", Collections.<Class<? extends ListElementRules>>singletonList(
				StarCatalogRules.class)).readElements("data/hipparcos_catalog_100.xml"));
		SkyModelImpl model = new SkyModelImpl("Solar System Barycenter ICRF", data);
		Vector3 p = model.getCombinedState(model.getRoot(), model.getNode("Spica"),
				model.getJulianDate("TT", 2451545.0)).getPosition().getVector();
		// The reference RA, Dec and distance come from the catalogue. r is in metres.
		double r = p.distanceToOrigin().toDouble(); // 13h25m11.58s -11°09'40.76" 262.19 ly
		// atan2 gives about −158.7° for Spica, so 360 is added to reach the catalogue's 201.3°
		// (13h25m11.58s × 15).
		assertEquals((13 + 25 / 60.0 + 11.58 / 3600) * 15, Math.toDegrees(Math.atan2(p.getY(), p.getX())) + 360, 1e-6);
		assertEquals(-(11 + 9 / 60.0 + 40.76 / 3600), Math.toDegrees(Math.asin(p.getZ() / r)), 1e-6);
		// 9.4607304725808E15 m is one light year (Julian year × speed of light), so r becomes
		// light years.
		assertEquals(262.19, r / 9.4607304725808E15, 1e-5);
	}
}
