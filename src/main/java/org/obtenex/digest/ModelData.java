/*
 * Assembles the standard SkyModelData from bundled XML files and fixed body definitions. One
 * ListReader is prepared for each element list, given the element name it reads and the rule
 * classes it may apply. The readers then load timescales, ephemerides and a star catalog into a
 * new SkyModelData, after which the planetary bodies are added from literal constants. Any reader
 * or parse failure propagates as a checked exception out of getStandardModelData, so data is
 * returned only when every file has loaded.
 */
package org.obtenex.digest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.model.ModelException;
import org.obtenex.model.PlanetaryBodyData;
import org.obtenex.model.SkyModelData;
import org.obtenex.model.StarCatalog;
import org.obtenex.model.body.Geoid;
import org.obtenex.model.body.Magnitude;
import org.obtenex.model.body.SphericalSurface;
import org.obtenex.model.ephemeris.Ephemeris;
import org.obtenex.model.file.ConstantDiffTimescaleRules;
import org.obtenex.model.file.DerivedSetRules;
import org.obtenex.model.file.DerivedSetRulesNew;
import org.obtenex.model.file.FunctionTimescaleRules;
import org.obtenex.model.file.ListElementRules;
import org.obtenex.model.file.ListReader;
import org.obtenex.model.file.PoissonSeriesRules;
import org.obtenex.model.file.StarCatalogRules;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Distance;
import org.obtenex.model.time.Timescale;
import org.xml.sax.SAXException;

/**
 * Model data loading.
 */
public class ModelData {
    private static Log LOG = LogFactory.getLog(ModelData.class);

    public static SkyModelData getStandardModelData()
            throws ModelException, IOException, SAXException, InstantiationException, IllegalAccessException {
        LOG.debug("modeldata: method entered");
        // Each ListReader pairs a list's element name with the rule classes allowed for its
        // entries, so supporting a new kind of entry means adding its rule class to the matching
        // list. Timescales and derived sets each take two rule classes; ephemerides and star
        // catalogs take one.
        List<Class<? extends ListElementRules>> ephemRules
                = new ArrayList<Class<? extends ListElementRules>>();
        ephemRules.add(PoissonSeriesRules.class);
        ListReader<Ephemeris> ephemsReader = new ListReader<Ephemeris>("ephemerides", ephemRules);

        List<Class<? extends ListElementRules>> tsRules
                = new ArrayList<Class<? extends ListElementRules>>();
        tsRules.add(ConstantDiffTimescaleRules.class);
        tsRules.add(FunctionTimescaleRules.class);
        ListReader<Timescale> timescalesReader = new ListReader<Timescale>("timescales", tsRules);

        List<Class<? extends ListElementRules>> dsRules
                = new ArrayList<Class<? extends ListElementRules>>();
        dsRules.add(DerivedSetRules.class);
        dsRules.add(DerivedSetRulesNew.class);
        new ListReader<>("derivedSets", dsRules);

        List<Class<? extends ListElementRules>> starRules
                = new ArrayList<Class<? extends ListElementRules>>();
        starRules.add(StarCatalogRules.class);
        ListReader<StarCatalog> starReader = new ListReader<StarCatalog>("starCatalogs", starRules);

        LOG.debug("modeldata: file readers prepared");
        SkyModelData data = new SkyModelData();
        LOG.debug("modeldata: SkyModelData created");

        // Timescales are added before any ephemerides. Each readElements call parses one file path
        // and appends the resulting elements to the data in call order.
        data.addTimescales(timescalesReader.readElements("data/timescales.xml"));
        LOG.debug("modeldata: timescales read");

        // Ten orbit files follow, one for each body from Neptune inward to Mercury (Earth
        // included), plus the Sun and the Moon. The files after them add Moon rotation, the
        // iau2000a file, Earth rotation and the Earth ecliptic plane, all through the same
        // ephemeris reader.
        data.addEphemerides(ephemsReader.readElements("data/neptune_orbit_1000-3000_500mas.xml"));
        data.addEphemerides(ephemsReader.readElements("data/uranus_orbit_1000-3000_500mas.xml"));
        data.addEphemerides(ephemsReader.readElements("data/saturn_orbit_1000-3000_500mas.xml"));
        data.addEphemerides(ephemsReader.readElements("data/jupiter_orbit_1000-3000_500mas.xml"));
        data.addEphemerides(ephemsReader.readElements("data/mars_orbit_1000-3000_500mas.xml"));
        data.addEphemerides(ephemsReader.readElements("data/earth_orbit_1000-3000_500mas.xml"));
        data.addEphemerides(ephemsReader.readElements("data/venus_orbit_1000-3000_500mas.xml"));
        data.addEphemerides(ephemsReader.readElements("data/mercury_orbit_1000-3000_500mas.xml"));
        data.addEphemerides(ephemsReader.readElements("data/sun_orbit_1000-3000_500mas.xml"));
        data.addEphemerides(ephemsReader.readElements("data/moon_orbit_1000-3000_500mas.xml"));

        data.addEphemerides(ephemsReader.readElements("data/moon_rotation_mers.xml"));

        data.addEphemerides(ephemsReader.readElements("data/iau2000a_1mas.xml"));
        data.addEphemerides(ephemsReader.readElements("data/earth_rotation.xml"));

        data.addEphemerides(ephemsReader.readElements("data/earth_ecliptic_plane.xml"));

        LOG.debug("modeldata: ephemerides read");

        data.addStarCatalogs(starReader.readElements("data/hipparcos_catalog_100.xml"));

        // Each PlanetaryBodyData takes a body name, a second name string, a surface object, and an
        // array of other body names, which is null for the Sun. Every name listed in those arrays
        // (Sun and Moon) is itself added in this method. Earth uses a Geoid and the Sun a
        // SphericalSurface from a Distance and a Magnitude.
        data.addPlanetaryBody(new PlanetaryBodyData("Earth", "Earth TIRS",
                new Geoid(), new String[]{"Sun", "Moon"}));
        data.addPlanetaryBody(new PlanetaryBodyData("Sun", "Sun ICRF",
                new SphericalSurface(new Distance(6.96e8),
                        new Magnitude(4.83)),
                null));
        // The remaining bodies each use a SphericalSurface built from a Distance, a coefficient
        // array and two angles given in degrees. The arrays are passed as given and vary in
        // length, from five values for the Moon to one for Neptune.
        data.addPlanetaryBody(new PlanetaryBodyData("Moon", "Moon MERS",
                new SphericalSurface(new Distance(1.73753e6),
                        new double[]{0.23, 1.49, -0.001, 0.001, 0.043},
                        Angle.newFromDegrees(0), Angle.newFromDegrees(180)),
                new String[]{"Sun"}));
        // These body name strings match the names GSkyDigest passes to its planet panels and to
        // its Sun event entries.
        data.addPlanetaryBody(new PlanetaryBodyData("Mercury", "Mercury ICRF",
                new SphericalSurface(new Distance(2.4397e6),
                        new double[]{-0.36, 2.176, -0.895, 0.376},
                        Angle.newFromDegrees(3), Angle.newFromDegrees(125)),
                new String[]{"Sun"}));
        data.addPlanetaryBody(new PlanetaryBodyData("Venus", "Venus ICRF",
                new SphericalSurface(new Distance(6.052e6),
                        new double[]{-4.29, 0.051, 0.785, -0.122},
                        Angle.newFromDegrees(1), Angle.newFromDegrees(170)),
                new String[]{"Sun"}));
        data.addPlanetaryBody(new PlanetaryBodyData("Mars", "Mars ICRF",
                new SphericalSurface(new Distance(3.3962e6),
                        new double[]{-1.52, 0.917},
                        Angle.newFromDegrees(0), Angle.newFromDegrees(50)),
                new String[]{"Sun"}));
        data.addPlanetaryBody(new PlanetaryBodyData("Jupiter", "Jupiter ICRF",
                new SphericalSurface(new Distance(7.1398e7),
                        new double[]{-9.25, 0.286},
                        Angle.newFromDegrees(0), Angle.newFromDegrees(12)),
                new String[]{"Sun"}));
        data.addPlanetaryBody(new PlanetaryBodyData("Saturn", "Saturn ICRF",
                new SphericalSurface(new Distance(6.033e7),
                        new double[]{-8.88, 2.518},
                        Angle.newFromDegrees(0), Angle.newFromDegrees(7)),
                new String[]{"Sun"}));
        data.addPlanetaryBody(new PlanetaryBodyData("Uranus", "Uranus ICRF",
                new SphericalSurface(new Distance(2.620e7),
                        new double[]{-7.19, 0.168},
                        Angle.newFromDegrees(0), Angle.newFromDegrees(4)),
                new String[]{"Sun"}));
        data.addPlanetaryBody(new PlanetaryBodyData("Neptune", "Neptune ICRF",
                new SphericalSurface(new Distance(2.5225e7),
                        new double[]{-6.87},
                        Angle.newFromDegrees(0), Angle.newFromDegrees(2)),
                new String[]{"Sun"}));

        LOG.debug("modeldata: bodies added");

        // Returned to GSkyDigest.main, which wraps it in a SkyModelImpl and hands it to the
        // SkyModelManager.
        return data;
    }
}
