/*
 * Sets up the Sun's data panel with its current values and events. The constructor fixes the body
 * name to "Sun" and calls refreshModelBindings right after the base constructor returns.
 * refreshModelBindingsInternal rebuilds the inherited snapshotList and eventTableEntries from
 * scratch. It adds position, distance, size, brightness and constellation values, then daily rise,
 * set, transit and twilight rows, seasonal markers, Earth's distance extremes, solar eclipse
 * moments with the Moon, and a transit row for each inner planet.
 */
package org.obtenex.digest.ui;

import org.obtenex.digest.element.FunctionElements;
import org.obtenex.digest.element.MeasureDefinition;
import org.obtenex.digest.element.SnapshotElements;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.model.BodyNames;

public class SunPanel extends CelestialBodyPanel {

    public SunPanel(String name, DataPanel parent, String imageURL) {
        super(name, parent, imageURL, "Sun", "img/sun_big_trans_32.png");
        refreshModelBindings();
    }

    @Override
    protected void refreshModelBindingsInternal() {

        // Emptying both collections lets each refresh rebuild the rows without duplicating them.
        snapshotList.clear();
        eventTableEntries.clear();

        // bindings

        snapshotList.add(createFunctionValue("SnapshotNames.Azimuth", MeasureDefinition.AZIMUTH, DataFormats.ANGLE_FULL));
        snapshotList.add(createFunctionValue("SnapshotNames.Altitude", MeasureDefinition.ALTITUDE, DataFormats.ANGLE_FULL));
        // Current distance uses DISTANCE_SOLAR, while the aphelion and perihelion rows pass
        // DISTANCE_SOLAR_MEDIUM.
        snapshotList.add(createFunctionValue("SnapshotNames.Distance", MeasureDefinition.DISTANCE_TO_OBSERVER, DataFormats.DISTANCE_SOLAR));
        snapshotList.add(createFunctionValue("SnapshotNames.AngularDiameter", MeasureDefinition.ANGULAR_DIAMETER, DataFormats.ANGLE_SOLAR_DIA));
        snapshotList.add(createFunctionValue("SnapshotNames.VisualBrightness", MeasureDefinition.MAGNITUDE));
        snapshotList.add(createSnapshot("SnapshotNames.Constellation", SnapshotElements.SnapshotID.CONSTELLATION));

        eventTableEntries.add(createTableEntry("EventNames.Rise", FunctionElements.ElementID.RISE, "img/event_symbols/rise.png", new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.Set", FunctionElements.ElementID.SET, "img/event_symbols/set.png", new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.LowerTransit", FunctionElements.ElementID.MIN_ALTITUDE, "img/event_symbols/lower_transit.png", new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.Transit", FunctionElements.ElementID.MAX_ALTITUDE, "img/event_symbols/transit.png", new String[] {"GroupNames.DailyEvents"}));
        // Earth's aphelion and perihelion are the Sun's greatest and least distance from the
        // observer, which is why these rows use APOGEUM and PERIGEUM under Earth-specific labels.
        eventTableEntries.add(createTableEntry("EventNames.EarthAphelium", FunctionElements.ElementID.APOGEUM, "img/event_symbols/aphelium.png", new String[] {"GroupNames.LongTermEvents"}, DataFormats.DISTANCE_SOLAR_MEDIUM));
        eventTableEntries.add(createTableEntry("EventNames.EarthPerihelium", FunctionElements.ElementID.PERIGEUM, "img/event_symbols/perihelium.png", new String[] {"GroupNames.LongTermEvents"}, DataFormats.DISTANCE_SOLAR_MEDIUM));
        // Equinoxes and solstices pass null for the icon and appear under both long-term events
        // and seasons.
        eventTableEntries.add(createTableEntry("EventNames.MarchEquinox", FunctionElements.ElementID.SPRING_EQUINOX, null, new String[] {"GroupNames.LongTermEvents", "GroupNames.Seasons"}));
        eventTableEntries.add(createTableEntry("EventNames.JuneSolstice", FunctionElements.ElementID.SUMMER_SOLSTICE, null, new String[] {"GroupNames.LongTermEvents", "GroupNames.Seasons"}));
        eventTableEntries.add(createTableEntry("EventNames.SeptemberEquinox", FunctionElements.ElementID.AUTUMNAL_EQUINOX, null, new String[] {"GroupNames.LongTermEvents", "GroupNames.Seasons"}));
        eventTableEntries.add(createTableEntry("EventNames.DecemberSolstice", FunctionElements.ElementID.WINTER_SOLSTICE, null, new String[] {"GroupNames.LongTermEvents", "GroupNames.Seasons"}));

        // Twilight rows are daily events with no icon; the three dusk rows are added before the
        // three dawn rows.
        eventTableEntries.add(createTableEntry("EventNames.AstronomicalDusk", FunctionElements.ElementID.ASTRONOMICAL_DUSK, null, new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.NauticalDusk", FunctionElements.ElementID.NAUTICAL_DUSK, null, new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.CivilDusk", FunctionElements.ElementID.CIVIL_DUSK, null, new String[] {"GroupNames.DailyEvents"}));

        eventTableEntries.add(createTableEntry("EventNames.AstronomicalDawn", FunctionElements.ElementID.ASTRONOMICAL_DAWN, null, new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.NauticalDawn", FunctionElements.ElementID.NAUTICAL_DAWN, null, new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.CivilDawn", FunctionElements.ElementID.CIVIL_DAWN, null, new String[] {"GroupNames.DailyEvents"}));

        // Every eclipse row names the Moon as the second body. The maximum-phase row is placed
        // between contacts II and III, which matches the order in which these moments occur.
        eventTableEntries.add(createTableEntry("EventNames.EclipseContactI", FunctionElements.ElementID.ECLIPSE_CONTACT_1, null, new String[] {"GroupNames.Eclipses"}, null, "Moon"));
        eventTableEntries.add(createTableEntry("EventNames.EclipseContactII", FunctionElements.ElementID.ECLIPSE_CONTACT_2, null, new String[] {"GroupNames.Eclipses"}, null, "Moon"));

        // Maximum phase is the Sun–Moon conjunction with total, annular and partial occultation
        // variants; null fills both the filter and the icon.
        eventTableEntries.add(createTableEntry("EventNames.SolarEclipseMaxPhase", FunctionElements.ElementID.CONIUNCTION, new String[]{"FullOccultation",  "AnnularOccultation", "PartialOccultation"}, null, null, new String[]{"GroupNames.LongTermEvents",  "GroupNames.Coniunctions", "GroupNames.Eclipses"}, null, "Moon"));
        eventTableEntries.add(createTableEntry("EventNames.EclipseContactIII", FunctionElements.ElementID.ECLIPSE_CONTACT_3, null, new String[] {"GroupNames.Eclipses"}, null, "Moon"));
        eventTableEntries.add(createTableEntry("EventNames.EclipseContactIV", FunctionElements.ElementID.ECLIPSE_CONTACT_4, null, new String[] {"GroupNames.Eclipses"}, null, "Moon"));

        // One row per inner planet, labelled "EventNames.SolarTransit|" plus the planet's bundle
        // name, with annular and partial occultation variants and no filter.
        for (String planet : BodyNames.INNER_PLANETS) {
            String bundle_name = BodyNames.bundleName(planet);
            eventTableEntries.add(createTableEntry("EventNames.SolarTransit|" + bundle_name, FunctionElements.ElementID.CONIUNCTION, new String[]{"AnnularOccultation", "PartialOccultation"}, null, "img/symbol_r_coniunction.png", new String[]{"GroupNames.LongTermEvents",  "GroupNames.Coniunctions"}, null, planet));
        }

    }

}
