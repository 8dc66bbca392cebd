/*
 * Loads the timescales and nine orbit files into one shared model rooted at the barycentre.
 * fromEarth resolves a body's position relative to Earth ICRF at a TDB date. The direction test
 * compares unit vectors within 2″, and the perihelion test compares the Sun's distance in au.
 */
package org.obtenex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obtenex.model.ephemeris.Ephemeris;
import org.obtenex.model.file.ListElementRules;
import org.obtenex.model.file.ListReader;
import org.obtenex.model.file.PoissonSeriesRules;
import org.obtenex.model.math.Vector3;

/** The nine data/*_orbit_1000-3000_500mas.xml files read as ModelData reads them; geometric geocentric positions. */
public class PlanetOrbitsTest {
	/**
	 * ARCSEC converts arcseconds to radians. AU is the astronomical unit in metres.
	 */
	private static final double ARCSEC = Math.PI / 180 / 3600, AU = 149597870700.0;
	private static SkyModelImpl model;

	@BeforeClass
	public static void load() throws Exception {
		SkyModelData data = new SkyModelData();
		data.addTimescales(TimescaleDataTest.timescales());
		ListReader<Ephemeris> reader = new ListReader<Ephemeris>("ephemerides",
				Collections.<Class<? extends ListElementRules>>singletonList(PoissonSeriesRules.class));
		// Each body has its own file, and every series in each file is added to the same data set.
		for (String b : new String[] { "neptune", "uranus", "saturn", "jupiter", "mars", "earth", "venus", "mercury", "sun" })
			data.addEphemerides(reader.readElements("data/" + b + "_orbit_1000-3000_500mas.xml"));
		model = new SkyModelImpl("Solar System Barycenter ICRF", data);
	}

	/**
	 * The vector is the combined state from the Earth node to the named node, in metres, at a TDB
	 * Julian date.
	 */
	private static Vector3 fromEarth(String node, double tdb) throws Exception {
		return model.getCombinedState(model.getNode("Earth ICRF"), model.getNode(node), model.getJulianDate("TDB", tdb))
				.getPosition().getVector();
	}

	/** Reference ICRF unit vectors: the full VSOP87E series (all terms), rotated with the VSOP87-to-FK5 matrix. */
	@Test
	public void marsAndJupiterDirections() throws Exception {
		check("Mars ICRF", 2452878.5, 0.903400681444, -0.332682941276, -0.270535153631); // 2003-08-27, 0.3727 au
		check("Mars ICRF", 2740086.5, 0.846140664814, -0.482016253029, -0.227390209035); // 2790-01-01
		check("Jupiter ICRF", 2452878.5, -0.864840664386, 0.454701424603, 0.212831481902);
		check("Jupiter ICRF", 2740086.5, -0.357308564787, -0.861507121384, -0.360743772412);
	}

	private static void check(String node, double tdb, double x, double y, double z) throws Exception {
		Vector3 p = fromEarth(node, tdb);
		double r = p.distanceToOrigin().toDouble();
		// d is the chord between the two unit vectors. For small angles it equals the angle in
		// radians, so it is compared directly with 2 × ARCSEC.
		double d = Math.sqrt(Math.pow(p.getX() / r - x, 2) + Math.pow(p.getY() / r - y, 2) + Math.pow(p.getZ() / r - z, 2));
		assertTrue(node + " at " + tdb + ": " + d / ARCSEC + " arcsec", d < 2 * ARCSEC);
	}

	/** Perihelion 2020-01-05 07:48 UTC: 0.98324357 au (full VSOP87E; erfa.epv00 gives 0.98324356). */
	@Test
	public void sunDistanceAtPerihelion2020() throws Exception {
		// Dividing metres by AU gives au. The tolerance of 1e-6 au is about 150 km.
		assertEquals(0.9832435709, fromEarth("Sun ICRF", 2458853.8258).distanceToOrigin().toDouble() / AU, 1e-6);
	}
}
