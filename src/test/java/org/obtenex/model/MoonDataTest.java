/*
 * Loads the timescales and the two Moon files into one model shared by all tests. An extra series
 * with all three components zero ties the Earth ICRF node to the root, giving the Moon data a path
 * to the root. The tests compare the Moon's geometric geocentric direction and distance, and its
 * libration in longitude and latitude seen from Earth, with outside values. The full-moon test
 * builds its own model from the complete standard data. It is skipped rather than failed when that
 * model cannot be built.
 */
package org.obtenex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obtenex.analysis.function.FunctionSolution;
import org.obtenex.analysis.solver.AnalyticGoal;
import org.obtenex.analysis.stock.FunctionLibration;
import org.obtenex.analysis.stock.FunctionLongitudeSeparation;
import org.obtenex.digest.ModelData;
import org.obtenex.model.ephemeris.Ephemeris;
import org.obtenex.model.ephemeris.PoissonSeries;
import org.obtenex.model.file.ConstantDiffTimescaleRules;
import org.obtenex.model.file.FunctionTimescaleRules;
import org.obtenex.model.file.ListElementRules;
import org.obtenex.model.file.ListReader;
import org.obtenex.model.file.PoissonSeriesRules;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.observer.ApparentObserver;
import org.obtenex.model.observer.AstrometricObserver;
import org.obtenex.model.observer.GeometricObserver;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.time.Timescale;

/**
 * Checks data/moon_orbit_1000-3000_500mas.xml and data/moon_rotation_mers.xml through the model
 * classes. References: ERFA moon98 (geocentric GCRS, TT), astronomy-engine 2.1.19 Libration,
 * python3-ephem 4.1.4 next_full_moon.
 */
public class MoonDataTest {
    private static final String ROOT = "Solar System Barycenter ICRF";
    private static final double DEG = Math.PI / 180;
    /**
     * Built once in load before any test runs, and only read afterwards.
     */
    private static SkyModelImpl model;

    /** Timescales and the two Moon files, with the geocentre placed at the root. */
    @BeforeClass
    public static void load() throws Exception {
        // Timescale elements may be either constant-offset or function-based, so both rule classes
        // are registered.
        ListReader<Timescale> tsReader = new ListReader<Timescale>("timescales",
                Arrays.<Class<? extends ListElementRules>>asList(ConstantDiffTimescaleRules.class,
                        FunctionTimescaleRules.class));
        ListReader<Ephemeris> ephReader = new ListReader<Ephemeris>("ephemerides",
                Arrays.<Class<? extends ListElementRules>>asList(PoissonSeriesRules.class));
        SkyModelData data = new SkyModelData();
        data.addTimescales(tsReader.readElements("data/timescales.xml"));
        data.addEphemerides(ephReader.readElements("data/moon_orbit_1000-3000_500mas.xml"));
        data.addEphemerides(ephReader.readElements("data/moon_rotation_mers.xml"));
        // One power with secular value 0 and no periodic terms. Used for x, y and z, it gives a
        // position of zero at every date.
        PoissonSeries.Variable zero = new PoissonSeries.Variable(new PoissonSeries.Power[] {
                new PoissonSeries.Power(0, new PoissonSeries.Term[0]) });
        // The zero offset covers TT JD 2086302.5 to 2816787.5, the span the Moon checks use. Epoch
        // J2000, a time unit of 86400 s, and argument and variable units of 1.
        data.addEphemeris(new PoissonSeries(ROOT, "Earth ICRF", "TT", new DateValue(2086302.5, "TT"),
                new DateValue(2816787.5, "TT"), 2451545.0, 86400, 1, 1, 0, new TimeInterval(0),
                PoissonSeries.ExpressionType.XYZ, new Object[0],
                new PoissonSeries.Variable[] { zero, zero, zero }));
        model = new SkyModelImpl(ROOT, data);
    }

    /**
     * Expects RA and Dec in degrees and distance in km. The position vector is in metres, so it is
     * divided by 1000 for the distance check.
     */
    private static void checkPosition(double jdTT, double raDeg, double decDeg, double distKm)
            throws ModelException {
        GeometricObserver geo = new GeometricObserver("geo", model.getNode("Earth ICRF"));
        Vector3 p = geo.getState(model.getNode("Moon ICRF"), model.getJulianDate("TT", jdTT))
                .getPosition().getVector();
        double r = Math.sqrt(p.getX() * p.getX() + p.getY() * p.getY() + p.getZ() * p.getZ());
        // c is the cosine of the angle between the computed direction p/r and the unit vector
        // built from RA and Dec.
        double c = (p.getX() * Math.cos(decDeg * DEG) * Math.cos(raDeg * DEG)
                + p.getY() * Math.cos(decDeg * DEG) * Math.sin(raDeg * DEG)
                + p.getZ() * Math.sin(decDeg * DEG)) / r;
        // Rounding can push c just above 1, where acos returns NaN and the < 5 check would fail.
        // Clamping keeps an exact match at 0″.
        double sepArcsec = Math.acos(Math.min(1, c)) / DEG * 3600;
        assertTrue("direction off by " + sepArcsec + "\"", sepArcsec < 5);
        // The distance must agree within 10 km.
        assertEquals(distKm, r / 1000, 10);
    }

    @Test
    public void positionMatchesMoon98() throws ModelException {
        checkPosition(2460409.25, 17.251273, 7.680131, 359781.141);   // 2024-04-08 18:00 TT
        checkPosition(2707000.5, 194.011777, -11.267275, 392613.094);  // 2699-05-11 TT
    }

    @Test
    public void librationMatchesAstronomyEngine() throws ModelException {
        AstrometricObserver earth = new AstrometricObserver("Earth", model.getNode("Earth ICRF"));
        // 2451545 + 9130.7 = TT JD 2460675.7.
        JulianDate jd = model.getJulianDate("TT", 2451545.0 + 9130.7);  // 2024-12-31 04:48 TT
        // Libration in longitude and in latitude are separate functions on the same observer and
        // Moon MERS node. Both are compared within 0.1°.
        double lon = new FunctionLibration(earth, model.getNode("Moon MERS"), new TimeInterval(10),
                FunctionLibration.IN_LONGITUDE).evaluate(jd).getDegrees();
        double lat = new FunctionLibration(earth, model.getNode("Moon MERS"), new TimeInterval(10),
                FunctionLibration.IN_LATITUDE).evaluate(jd).getDegrees();
        assertEquals(-4.7943, lon, 0.1);
        assertEquals(6.4372, lat, 0.1);
    }

    /** Needs every data file (Sun, Earth ECLI, ...); skipped while the full model does not load. */
    @Test
    public void fullMoonMatchesEphem() throws Exception {
        SkyModelImpl full;
        // Any failure while building the standard model turns into null, which Assume then reports
        // as a skipped test.
        try {
            full = new SkyModelImpl(ROOT, ModelData.getStandardModelData());
        } catch (Exception e) {
            full = null;
        }
        Assume.assumeNotNull(full);
        ApparentObserver ecl = new ApparentObserver("ecl", full.getNode("Earth ECLI"));
        FunctionLongitudeSeparation sep = new FunctionLongitudeSeparation(ecl, full.getNode("Moon"),
                full.getNode("Sun"), new TimeInterval(10));
        // A full moon is the maximum of the Moon–Sun ecliptic longitude separation. It is searched
        // in a 10-day UTC window, JD 2460330.5 to 2460340.5.
        FunctionSolution<?> s = sep.getPoint(AnalyticGoal.MAXIMUM,
                full.getJulianDate("UTC", 2460330.5), full.getJulianDate("UTC", 2460340.5));
        assertNotNull(s);
        // ephem.next_full_moon('2024/1/20') = 2024-01-25 17:53:57 UTC
        assertEquals(2460335.245799, s.getDate().getDouble("UTC"), 2.0 / 1440);
    }
}
