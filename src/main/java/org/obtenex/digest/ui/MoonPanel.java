/*
 * Sets up the Moon's data panel by listing the current values and the searchable events that the
 * inherited CelestialBodyPanel code works with. The constructor fixes the body name to "Moon" and
 * a panel icon. refreshModelBindingsInternal rebuilds two inherited collections from scratch:
 * snapshotList for current values and eventTableEntries for event rows. Each event entry pairs a
 * bundle key with an element identifier, and can add variant names, a solutions filter, an icon,
 * group keys, a format and the other bodies involved.
 */
package org.obtenex.digest.ui;

import org.obtenex.digest.element.FunctionElements;
import org.obtenex.digest.element.MeasureDefinition;
import org.obtenex.digest.element.SnapshotElements;
import org.obtenex.digest.element.SolutionsFilter;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.model.BodyNames;

public class MoonPanel extends CelestialBodyPanel {

    /**
     * The body name is fixed here. Unlike SunPanel's constructor, this one does not call
     * refreshModelBindings itself.
     */
    public MoonPanel(String name, DataPanel parent, String imageURL) {
        super(name, parent, imageURL, "Moon", "img/moon_ico_32.png");
    }

    @Override
    protected void refreshModelBindingsInternal() {

        // Both collections are emptied first so that each refresh replaces the earlier bindings
        // instead of adding a second copy of every row.
        snapshotList.clear();
        eventTableEntries.clear();

        // bindings

        snapshotList.add(createFunctionValue("SnapshotNames.Azimuth", MeasureDefinition.AZIMUTH, DataFormats.ANGLE_FULL));
        snapshotList.add(createFunctionValue("SnapshotNames.Altitude", MeasureDefinition.ALTITUDE, DataFormats.ANGLE_FULL));
        // Current distance uses DISTANCE_LUNAR, while the apogee and perigee rows further down
        // pass DISTANCE_LUNAR_SHORT.
        snapshotList.add(createFunctionValue("SnapshotNames.Distance", MeasureDefinition.DISTANCE_TO_OBSERVER, DataFormats.DISTANCE_LUNAR));
        snapshotList.add(createSnapshot("SnapshotNames.Constellation", SnapshotElements.SnapshotID.CONSTELLATION));
        // For elongation, the trailing argument is a second body, "Sun", not a data format.
        snapshotList.add(createFunctionValue("SnapshotNames.SolarElongation", MeasureDefinition.ANGULAR_SEPARATION, "Sun"));
        snapshotList.add(createFunctionValue("SnapshotNames.AngularDiameter", MeasureDefinition.ANGULAR_DIAMETER, DataFormats.ANGLE_SOLAR_DIA));
        // Brightness and both libration values use the overload that takes no format argument.
        snapshotList.add(createFunctionValue("SnapshotNames.VisualBrightness", MeasureDefinition.MAGNITUDE));
        snapshotList.add(createFunctionValue("SnapshotNames.LibrationLongitude", MeasureDefinition.LIBRATION_IN_LONGITUDE));
        snapshotList.add(createFunctionValue("SnapshotNames.LibrationLatitude", MeasureDefinition.LIBRATION_IN_LATITUDE));

        eventTableEntries.add(createTableEntry("EventNames.Rise", FunctionElements.ElementID.RISE, "img/event_symbols/rise.png", new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.Set", FunctionElements.ElementID.SET, "img/event_symbols/set.png", new String[] {"GroupNames.DailyEvents"}));
        // Lower transit is the minimum-altitude element and transit is the maximum-altitude
        // element, both grouped with the daily events.
        eventTableEntries.add(createTableEntry("EventNames.LowerTransit", FunctionElements.ElementID.MIN_ALTITUDE, "img/event_symbols/lower_transit.png", new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.Transit", FunctionElements.ElementID.MAX_ALTITUDE, "img/event_symbols/transit.png", new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.Apogeum", FunctionElements.ElementID.APOGEUM, "img/event_symbols/apogeum.png", new String[] {"GroupNames.LongTermEvents"}, DataFormats.DISTANCE_LUNAR_SHORT));
        eventTableEntries.add(createTableEntry("EventNames.Perigeum", FunctionElements.ElementID.PERIGEUM, "img/event_symbols/perigeum.png", new String[] {"GroupNames.LongTermEvents"}, DataFormats.DISTANCE_LUNAR_SHORT));
        
        // Phases are ecliptic-longitude separations from the Sun, the body named last: 0 is new
        // moon, 90 ascending is first quarter, 180 is full moon and 90 descending is last quarter.
        // Null fills the format slot so that "Sun" takes the body position.
        eventTableEntries.add(createTableEntry("EventNames.NewMoon", FunctionElements.ElementID.ECLIPTIC_LONGITUDE_SEP_0, "img/event_symbols/new_moon.png",  new String[] {"GroupNames.LongTermEvents", "GroupNames.Phases"}, null, "Sun"));
        eventTableEntries.add(createTableEntry("EventNames.FirstQuarter", FunctionElements.ElementID.ECLIPTIC_LONGITUDE_SEP_90_ASC, "img/event_symbols/first_quarter.png", new String[] {"GroupNames.LongTermEvents", "GroupNames.Phases"}, null, "Sun"));
        eventTableEntries.add(createTableEntry("EventNames.FullMoon", FunctionElements.ElementID.ECLIPTIC_LONGITUDE_SEP_180, "img/event_symbols/full_moon.png", new String[] {"GroupNames.LongTermEvents", "GroupNames.Phases"}, null, "Sun"));
        eventTableEntries.add(createTableEntry("EventNames.LastQuarter", FunctionElements.ElementID.ECLIPTIC_LONGITUDE_SEP_90_DESC, "img/event_symbols/last_quarter.png", new String[] {"GroupNames.LongTermEvents", "GroupNames.Phases"}, null, "Sun"));
        
        // The topocentric distance extremes pass null for the icon and sit with the daily events
        // rather than with apogee and perigee.
        eventTableEntries.add(createTableEntry("EventNames.LocalApopsis", FunctionElements.ElementID.TOPOCENTRIC_APOPSIS, null, new String[] {"GroupNames.DailyEvents"}, DataFormats.DISTANCE_LUNAR_SHORT));
        eventTableEntries.add(createTableEntry("EventNames.LocalPeriapsis", FunctionElements.ElementID.TOPOCENTRIC_PERIAPSIS, null, new String[] {"GroupNames.DailyEvents"}, DataFormats.DISTANCE_LUNAR_SHORT));
        eventTableEntries.add(createTableEntry("EventNames.AscendingNode", FunctionElements.ElementID.ECLIPTIC_ASCENDING_NODE, "img/event_symbols/ascending_node.png", new String[] {"GroupNames.LongTermEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.DescendingNode", FunctionElements.ElementID.ECLIPTIC_DESCENDING_NODE, "img/event_symbols/descending_node.png", new String[] {"GroupNames.LongTermEvents"}));

        eventTableEntries.add(createTableEntry("EventNames.MaximumEclipticAltitude", FunctionElements.ElementID.ECLIPTIC_MAX_ALTITUDE, null, new String[] {"GroupNames.LongTermEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.MinimumEclipticAltitude", FunctionElements.ElementID.ECLIPTIC_MIN_ALTITUDE, null, new String[] {"GroupNames.LongTermEvents"}));

        // The four libration extremes match the two libration snapshots above: a minimum and a
        // maximum in each direction.
        eventTableEntries.add(createTableEntry("EventNames.MinimumLibrationLongitude", FunctionElements.ElementID.MIN_LONGITUDAL_LIBRATION, "img/event_symbols/min_long_libration.png", new String[] {"GroupNames.LongTermEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.MaximumLibrationLongitude", FunctionElements.ElementID.MAX_LONGITUDAL_LIBRATION, "img/event_symbols/max_long_libration.png", new String[] {"GroupNames.LongTermEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.MinimumLibrationLatitude", FunctionElements.ElementID.MIN_LATITUDAL_LIBRATION, "img/event_symbols/min_lat_libration.png", new String[] {"GroupNames.LongTermEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.MaximumLibrationLatitude", FunctionElements.ElementID.MAX_LATITUDAL_LIBRATION, "img/event_symbols/max_lat_libration.png", new String[] {"GroupNames.LongTermEvents"}));
        
        // One row per planet. The label key appends the planet's bundle name after "|", so a
        // bundle name X gives "EventNames.Coniunction|X". Each row passes the transit variants,
        // Lower and ONE_DEG_LOWPASS_FILTER.
        for (String planet : BodyNames.PLANETS) {
            String bundle_name = BodyNames.bundleName(planet);
            eventTableEntries.add(createTableEntry("EventNames.Coniunction|" + bundle_name, FunctionElements.ElementID.CONIUNCTION, new String[]{"FullTransit", "PartialTransit", "Lower"}, SolutionsFilter.ONE_DEG_LOWPASS_FILTER, "img/event_symbols/coniunction.png", new String[]{"GroupNames.LongTermEvents",  "GroupNames.Coniunctions"}, null, planet));
        }

        // The eclipse row names two bodies, "Earth" then "Sun", uses three eclipse variants and
        // passes no filter.
        eventTableEntries.add(createTableEntry("EventNames.LunarEclipse", FunctionElements.ElementID.SHADOW_CENTER_CONIUNCTION, new String[] {"PenumbralEclipse", "PartialEclipse", "TotalEclipse"}, null, "img/event_symbols/coniunction.png", new String[]{"GroupNames.LongTermEvents",  "GroupNames.Eclipses"}, null, "Earth", "Sun"));

        // Star rows repeat the planet-row arguments but are filed only under conjunctions, not
        // long-term events.
        for (String star : BodyNames.BRIGHT_STARS_NEAR_ECLIPTIC) {
            String bundle_name = BodyNames.bundleName(star);
            eventTableEntries.add(createTableEntry("EventNames.Coniunction|" + bundle_name, FunctionElements.ElementID.CONIUNCTION, new String[]{"FullTransit", "PartialTransit", "Lower"}, SolutionsFilter.ONE_DEG_LOWPASS_FILTER, "img/event_symbols/coniunction.png", new String[]{"GroupNames.Coniunctions"}, null, star));
        }
        
        // The Sun row adds an AnnularTransit variant, passes null for both the filter and the
        // icon, and appears in three groups, including eclipses.
        eventTableEntries.add(createTableEntry("EventNames.SolarConiunctionMoon", FunctionElements.ElementID.CONIUNCTION, new String[]{"FullTransit",  "AnnularTransit", "PartialTransit", "Lower"}, null, null, new String[]{"GroupNames.LongTermEvents",  "GroupNames.Coniunctions", "GroupNames.Eclipses"}, null, "Sun"));
    }

}
