/*
 * Sets up one data panel shared by any planet whose name and icon the caller supplies.
 * refreshModelBindingsInternal clears and refills the inherited snapshotList and
 * eventTableEntries. It adds current position, distance, size, elongation and brightness values,
 * then daily and long-term events against the Sun and the Moon. It ends with minimum-separation
 * rows for the other planets and for each bright star near the ecliptic.
 */
package org.obtenex.digest.ui;

import org.obtenex.digest.element.FunctionElements;
import org.obtenex.digest.element.MeasureDefinition;
import org.obtenex.digest.element.SolutionsFilter;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.model.BodyNames;

public class OuterPlanetPanel extends CelestialBodyPanel {

    /**
     * The body name and panel icon come from the caller, unlike MoonPanel and SunPanel, so one
     * class serves several planets.
     */
    public OuterPlanetPanel(String name, DataPanel parent, String imageURL, 
    					String bodyName, String panelIconImageURL) {
        super(name, parent, imageURL, bodyName, panelIconImageURL);
    }	
    
	@Override
	protected void refreshModelBindingsInternal() {

        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        snapshotList.clear();
        eventTableEntries.clear();

        // bindings

        snapshotList.add(createFunctionValue("SnapshotNames.Azimuth", MeasureDefinition.AZIMUTH, DataFormats.ANGLE_FULL));
        snapshotList.add(createFunctionValue("SnapshotNames.Altitude", MeasureDefinition.ALTITUDE, DataFormats.ANGLE_FULL));
        // Solar formats are used both here and for the apogee and perigee rows, which pass
        // DISTANCE_SOLAR_SHORT.
        snapshotList.add(createFunctionValue("SnapshotNames.Distance", MeasureDefinition.DISTANCE_TO_OBSERVER, DataFormats.DISTANCE_SOLAR));
        snapshotList.add(createFunctionValue("SnapshotNames.AngularDiameter", MeasureDefinition.ANGULAR_DIAMETER, DataFormats.ANGLE_PLANET_DIA));
        snapshotList.add(createFunctionValue("SnapshotNames.SolarElongation", MeasureDefinition.ANGULAR_SEPARATION, "Sun"));
        snapshotList.add(createFunctionValue("SnapshotNames.VisualBrightness", MeasureDefinition.MAGNITUDE));

        eventTableEntries.add(createTableEntry("EventNames.Rise", FunctionElements.ElementID.RISE, "img/event_symbols/rise.png", new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.Set", FunctionElements.ElementID.SET, "img/event_symbols/set.png", new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.LowerTransit", FunctionElements.ElementID.MIN_ALTITUDE, "img/event_symbols/lower_transit.png", new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.Transit", FunctionElements.ElementID.MAX_ALTITUDE, "img/event_symbols/transit.png", new String[] {"GroupNames.DailyEvents"}));
        eventTableEntries.add(createTableEntry("EventNames.Apogeum", FunctionElements.ElementID.APOGEUM, "img/event_symbols/apogeum.png", new String[] {"GroupNames.LongTermEvents"}, DataFormats.DISTANCE_SOLAR_SHORT));
        eventTableEntries.add(createTableEntry("EventNames.Perigeum", FunctionElements.ElementID.PERIGEUM, "img/event_symbols/perigeum.png", new String[] {"GroupNames.LongTermEvents"}, DataFormats.DISTANCE_SOLAR_SHORT));
        // Opposition is found as the maximum angular separation from the Sun. The null before
        // "Sun" fills the format slot.
        eventTableEntries.add(createTableEntry("EventNames.Opposition", FunctionElements.ElementID.ANGULAR_SEPARATION_MAX, "img/event_symbols/opposition.png", new String[] {"GroupNames.LongTermEvents"}, null, "Sun"));
        // Solar conjunction passes occultation variants plus Upper, with a null filter.
        eventTableEntries.add(createTableEntry("EventNames.SolarConiunctionOuterPlanet", FunctionElements.ElementID.CONIUNCTION, new String[]{"FullOccultation", "PartialOccultation", "Upper"}, null, "img/symbol_r_coniunction.png", new String[]{"GroupNames.LongTermEvents",  "GroupNames.Coniunctions"}, null, "Sun"));
        
        // The Moon row builds its label from the Moon's bundle name after "|" and passes
        // ONE_DEG_LOWPASS_FILTER. The four eclipse contacts that follow also name the Moon and are
        // filed only under conjunctions.
        String moonBundle = BodyNames.bundleName("Moon");
        eventTableEntries.add(createTableEntry("EventNames.Coniunction|" + moonBundle, FunctionElements.ElementID.CONIUNCTION, new String[]{"FullOccultation", "PartialOccultation", "Upper"}, SolutionsFilter.ONE_DEG_LOWPASS_FILTER, "img/event_symbols/coniunction.png", new String[]{"GroupNames.LongTermEvents",  "GroupNames.Coniunctions"}, null, "Moon"));
        eventTableEntries.add(createTableEntry("EventNames.EclipseContactI", FunctionElements.ElementID.ECLIPSE_CONTACT_1, null, new String[] {"GroupNames.Coniunctions"}, null, "Moon"));
        eventTableEntries.add(createTableEntry("EventNames.EclipseContactII", FunctionElements.ElementID.ECLIPSE_CONTACT_2, null, new String[] {"GroupNames.Coniunctions"}, null, "Moon"));
        eventTableEntries.add(createTableEntry("EventNames.EclipseContactIII", FunctionElements.ElementID.ECLIPSE_CONTACT_3, null, new String[] {"GroupNames.Coniunctions"}, null, "Moon"));
        eventTableEntries.add(createTableEntry("EventNames.EclipseContactIV", FunctionElements.ElementID.ECLIPSE_CONTACT_4, null, new String[] {"GroupNames.Coniunctions"}, null, "Moon"));
        
        // The bodyName check keeps the panel from pairing its own planet with itself. These rows
        // use ANGULAR_SEPARATION_MIN, HALF_DEG_LOWPASS_FILTER and the overload that takes no
        // variant names.
        for (String planet : BodyNames.PLANETS) {
        	if (!planet.equals(bodyName)) {
	            String bundle_name = BodyNames.bundleName(planet);
	            eventTableEntries.add(createTableEntry("EventNames.Coniunction|" + bundle_name, FunctionElements.ElementID.ANGULAR_SEPARATION_MIN, SolutionsFilter.HALF_DEG_LOWPASS_FILTER, "img/event_symbols/coniunction.png", new String[]{"GroupNames.LongTermEvents",  "GroupNames.Coniunctions"}, null, planet));
        	}
        }

        // Star rows match the planet rows but appear only under conjunctions.
        for (String star : BodyNames.BRIGHT_STARS_NEAR_ECLIPTIC) {
            String bundle_name = BodyNames.bundleName(star);
            eventTableEntries.add(createTableEntry("EventNames.Coniunction|" + bundle_name, FunctionElements.ElementID.ANGULAR_SEPARATION_MIN, SolutionsFilter.HALF_DEG_LOWPASS_FILTER, "img/event_symbols/coniunction.png", new String[]{"GroupNames.Coniunctions"}, null, star));
        }
        
	}
	
}
