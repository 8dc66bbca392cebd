/*
 * Fills the descriptor lists for an inner planet's panel: current values and event-table entries,
 * both cleared and rebuilt on each binding refresh. The values cover position, distance, apparent
 * size, separation from the Sun and brightness. The events cover daily rise, set and transits,
 * distance extremes, elongation, solar conjunctions with four transit contacts, and close
 * approaches to the other planets and to bright stars near the ecliptic.
 */
package org.obtenex.digest.ui;

import org.obtenex.digest.element.FunctionElements.ElementID;
import org.obtenex.digest.element.MeasureDefinition;
import org.obtenex.digest.element.SolutionsFilter;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.model.BodyNames;

public class InnerPlanetPanel extends CelestialBodyPanel {
	public InnerPlanetPanel(String name, DataPanel parent, String imageURL, 
			String bodyName, String panelImageURL) {
		super(name, parent, imageURL, bodyName, panelImageURL);
	}
	
	@Override
	protected void refreshModelBindingsInternal() {
		// Cleared first so a repeated refresh does not duplicate entries.
		snapshotList.clear();
		
		snapshotList.add(createFunctionValue("SnapshotNames.Azimuth", MeasureDefinition.AZIMUTH, DataFormats.ANGLE_FULL));
		snapshotList.add(createFunctionValue("SnapshotNames.Altitude", MeasureDefinition.ALTITUDE, DataFormats.ANGLE_FULL));
		snapshotList.add(createFunctionValue("SnapshotNames.Distance", MeasureDefinition.DISTANCE_TO_OBSERVER, DataFormats.DISTANCE_SOLAR));
		snapshotList.add(createFunctionValue("SnapshotNames.AngularDiameter", MeasureDefinition.ANGULAR_DIAMETER, DataFormats.ANGLE_PLANET_DIA));
		// Passing "Sun" as the body name makes this the angular separation from the Sun.
		snapshotList.add(createFunctionValue("SnapshotNames.SolarElongation", MeasureDefinition.ANGULAR_SEPARATION, "Sun"));
		snapshotList.add(createFunctionValue("SnapshotNames.VisualBrightness", MeasureDefinition.MAGNITUDE));
		
		eventTableEntries.clear();
		
		// The daily events pass no value format, unlike the distance extremes below.
		eventTableEntries.add(createTableEntry("EventNames.Rise", ElementID.RISE, 
				"img/event_symbols/rise.png",
				new String[] { GROUP_DAILY }));
		eventTableEntries.add(createTableEntry("EventNames.Set", ElementID.SET, 
				"img/event_symbols/set.png",
				new String[] { GROUP_DAILY }));
		eventTableEntries.add(createTableEntry("EventNames.LowerTransit", ElementID.MIN_ALTITUDE, 
				"img/event_symbols/lower_transit.png",
				new String[] { GROUP_DAILY }));
		eventTableEntries.add(createTableEntry("EventNames.Transit", ElementID.MAX_ALTITUDE, 
				"img/event_symbols/transit.png",
				new String[] { GROUP_DAILY }));
		// Distance extremes use a short solar-distance format for the value shown with the event.
		eventTableEntries.add(createTableEntry("EventNames.Apogeum", ElementID.APOGEUM, 
				"img/event_symbols/apogeum.png",
				new String[] { GROUP_LONG_TERM }, 
				DataFormats.DISTANCE_SOLAR_SHORT));
		eventTableEntries.add(createTableEntry("EventNames.Perigeum", ElementID.PERIGEUM, 
				"img/event_symbols/perigeum.png",
				new String[] { GROUP_LONG_TERM }, 
				DataFormats.DISTANCE_SOLAR_SHORT));
		// Filed under both long-term events and elongations, measured against the Sun, with no
		// value format.
		eventTableEntries.add(createTableEntry("EventNames.MaxElongation", ElementID.MAX_ELONGATION, 
				"img/event_symbols/eastern_elongation.png",
				new String[] { GROUP_LONG_TERM, GROUP_ELONGATIONS }, 
				null, "Sun"));
		// Uses the overload that takes selected categories: these six conjunction kinds are handed
		// to the EventEntry, with no solutions filter and no value format.
		eventTableEntries.add(createTableEntry("EventNames.SolarConiunctionInnerPlanet", ElementID.CONIUNCTION, 
				new String[] { "FullOccultation", "AnnularTransit", 
					"PartialOccultation", "PartialTransit", "Upper", "Lower" },
				null,
				"img/symbol_r_coniunction.png",
				new String[] { GROUP_LONG_TERM, GROUP_CONIUNCTIONS }, 
				null, "Sun"));
		// The four contact entries have no image and are filed only under conjunctions and
		// eclipses, not long-term events.
		eventTableEntries.add(createTableEntry("EventNames.TransitContactI", ElementID.ECLIPSE_CONTACT_1, 
				null, new String[] { GROUP_CONIUNCTIONS, GROUP_ECLIPSES }, 
				null, "Sun"));
		eventTableEntries.add(createTableEntry("EventNames.TransitContactII", ElementID.ECLIPSE_CONTACT_2, 
				null, new String[] { GROUP_CONIUNCTIONS, GROUP_ECLIPSES }, 
				null, "Sun"));
		eventTableEntries.add(createTableEntry("EventNames.TransitContactIII", ElementID.ECLIPSE_CONTACT_3, 
				null, new String[] { GROUP_CONIUNCTIONS, GROUP_ECLIPSES }, 
				null, "Sun"));
		eventTableEntries.add(createTableEntry("EventNames.TransitContactIV", ElementID.ECLIPSE_CONTACT_4, 
				null, new String[] { GROUP_CONIUNCTIONS, GROUP_ECLIPSES }, 
				null, "Sun"));
		
		// Adds one close-approach entry for each other planet, filtered by
		// HALF_DEG_LOWPASS_FILTER. Each caption key has the body's bundle name appended after a
		// bar.
		for (String planetName : BodyNames.PLANETS) {
			// Skips the panel's own body, so it never gets a conjunction with itself.
			if (planetName.equals(bodyName)) continue;
			
			String bundleName = BodyNames.bundleName(planetName);
			eventTableEntries.add(createTableEntry(
					"EventNames.Coniunction|" + bundleName, 
					ElementID.ANGULAR_SEPARATION_MIN,
					SolutionsFilter.HALF_DEG_LOWPASS_FILTER, 
					"img/event_symbols/coniunction.png",
					new String[] { 
						GROUP_LONG_TERM, GROUP_CONIUNCTIONS }, 
					null, planetName));
		}
		
		// Star entries match the planet ones but appear only in the conjunctions group, and no
		// star is skipped.
		for (String starName : BodyNames.BRIGHT_STARS_NEAR_ECLIPTIC) {
			String bundleName = BodyNames.bundleName(starName);
			eventTableEntries.add(createTableEntry(
					"EventNames.Coniunction|" + bundleName, 
					ElementID.ANGULAR_SEPARATION_MIN,
					SolutionsFilter.HALF_DEG_LOWPASS_FILTER, 
					"img/event_symbols/coniunction.png",
					new String[] { GROUP_CONIUNCTIONS }, 
					null, starName));
		}
	}

}
