/*
 * Builds the sky overview panel in two phases. refreshModelBindingsInternal fills two shared lists
 * with model bindings: snapshotList with rise/set times, day length, its change since yesterday
 * and phase snapshots, and eventTableEntries with daily, long-term, phase and conjunction events.
 * createPanel then lays out the SWT widgets: a header with the logo and phase icons, then the
 * snapshot group and the event table, which it builds from those two lists. createPanel reads
 * whatever the lists hold at the time it runs, so bindings should be refreshed before the panel is
 * created.
 */
package org.obtenex.digest.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.obtenex.digest.Messages;
import org.obtenex.digest.controller.EventEntry;
import org.obtenex.digest.controller.SnapshotProperties;
import org.obtenex.digest.controller.ValuesList;
import org.obtenex.digest.element.CalculatedValueElements;
import org.obtenex.digest.element.DataElement;
import org.obtenex.digest.element.FunctionElements;
import org.obtenex.digest.element.FunctionElements.ElementID;
import org.obtenex.digest.element.FunctionPointElement;
import org.obtenex.digest.element.FunctionPointElement.TimeMode;
import org.obtenex.digest.element.SnapshotElements;
import org.obtenex.digest.element.SolutionsFilter;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.model.BodyNames;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;

/**
 * The SkyPanel class shows data from the whole sky: sun/moon/planet visibility and phases, sunrise/sunset, day
 * length, eclipses, conjunctions and other events
 * 
 */
public class SkyPanel extends DataPanelImpl {

    // hard-coded default filter text
    private static final String DEFAULT_FILTER_TEXT = "GroupNames.LongTermEvents";

    // List of entries for the snapshot group
    protected List<ValueElementInfo> snapshotList = new ArrayList<ValueElementInfo>();
    // List of entries for the event table
    protected List<EventEntry> eventTableEntries = new ArrayList<EventEntry>();

    /**
     * Creates a new SkyPanel instance
     * 
     * @param name
     *            panel name
     * @param parent
     *            parent panel
     * @param imageURL
     *            panel icon
     */
    public SkyPanel(String name, DataPanel parent, String imageURL) {
        // Only hands name, parent and icon to DataPanelImpl; the lists are filled later by
        // refreshModelBindingsInternal, not here.
        super(name, parent, imageURL);
    }

    /**
     * Refresh model bindings
     */
    @Override
    protected void refreshModelBindingsInternal() {

        // Both lists are emptied first so that a repeated refresh rebuilds them rather than
        // appending a second copy of every entry.
        snapshotList.clear();
        eventTableEntries.clear();

        // The Sun's previous and next minimum altitude bracket the current solar day. The rise and
        // set elements below use TimeMode.FIRST_BETWEEN_POINTS with these two points. For example,
        // with now at 15:00, a previous minimum at 00:48 and the next at 00:49 tomorrow, the rise
        // and set shown are the ones inside that window, not the first ones after now.
        FunctionPointElement sunLowerTransitPoint0 = new FunctionPointElement(FunctionElements.getListElement(
                ElementID.MIN_ALTITUDE, "Sun"), TimeMode.LAST_BEFORE_NOW);
        // This closing point of the window is searched forward from now, while the opening point
        // above is searched backward, so now always lies between them.
        FunctionPointElement sunLowerTransitPoint1 = new FunctionPointElement(FunctionElements.getListElement(
                ElementID.MIN_ALTITUDE, "Sun"), TimeMode.NEXT_AFTER_NOW);

        // Sun rise time
        FunctionPointElement.XDataElement riseElement = new FunctionPointElement(
                FunctionElements.getListElement(ElementID.RISE, DataFormats.DATETIME_PLUSMINUS_HM, null,
                        "Sun"), TimeMode.FIRST_BETWEEN_POINTS, sunLowerTransitPoint0, sunLowerTransitPoint1).getXDataElement();
        
        // Sun set time
        FunctionPointElement.XDataElement setElement = new FunctionPointElement(FunctionElements.getListElement(
                ElementID.SET, DataFormats.DATETIME_PLUSMINUS_HM, null, "Sun"),
                TimeMode.FIRST_BETWEEN_POINTS, sunLowerTransitPoint0, sunLowerTransitPoint1).getXDataElement();

        // Add items to snapshot list
        snapshotList.add(new EventDateElementInfo("EventNames.Rise.nocontext|" + BodyNames.bundleName("Sun"), null,
                riseElement));
        // Every label in this class is built as a message key, a '|' separator and one or more
        // body bundle names. The snapshot entries for Sun rise and set reuse the same element
        // instances that the day-length calculation uses below.
        snapshotList.add(new EventDateElementInfo("EventNames.Set.nocontext|" + BodyNames.bundleName("Sun"), null,
                setElement));

        // The Moon gets its own bracket from its own minimum altitudes rather than reusing the
        // Sun's. That way its rise and set are looked up within the Moon's cycle around now, which
        // does not line up with the solar day.
        FunctionPointElement moonLowerTransitPoint0 = new FunctionPointElement(FunctionElements.getListElement(
                ElementID.MIN_ALTITUDE, "Moon"), TimeMode.LAST_BEFORE_NOW);
        FunctionPointElement moonLowerTransitPoint1 = new FunctionPointElement(FunctionElements.getListElement(
                ElementID.MIN_ALTITUDE, "Moon"), TimeMode.NEXT_AFTER_NOW);

        // Unlike the Sun, the Moon's rise and set elements are built inline and not kept in
        // variables, since no calculated value below depends on them.
        snapshotList.add(new EventDateElementInfo("EventNames.Rise.nocontext|" + BodyNames.bundleName("Moon"), null,
                new FunctionPointElement(FunctionElements.getListElement(ElementID.RISE, DataFormats.DATETIME_PLUSMINUS_HM,
                        null, "Moon"), TimeMode.FIRST_BETWEEN_POINTS, moonLowerTransitPoint0, moonLowerTransitPoint1)
                        .getXDataElement()));

        // The Moon's set entry uses the same bracket points as the rise entry just above, so both
        // come from one Moon cycle.
        snapshotList.add(new EventDateElementInfo("EventNames.Set.nocontext|" + BodyNames.bundleName("Moon"), null,
                new FunctionPointElement(FunctionElements.getListElement(ElementID.SET, DataFormats.DATETIME_PLUSMINUS_HM, null,
                        "Moon"), TimeMode.FIRST_BETWEEN_POINTS, moonLowerTransitPoint0, moonLowerTransitPoint1)
                        .getXDataElement()));

        // Day length
        List<DataElement<? extends Numeric>> elts = new ArrayList<DataElement<? extends Numeric>>();
        elts.add(setElement); // set element goes first: day length is set time minus rise time
        elts.add(riseElement);
        // Subtracts the listed elements in order with the MINUS operator and formats the result as
        // hours and minutes. For example, a set at 19:42 and a rise at 06:10 give 13:32.
        // riseElement and setElement are the same objects shown in the snapshot, so both the day
        // length and the times come from one lookup window.
        DataElement<? extends Numeric> dayLengthElt = CalculatedValueElements.getElement(CalculatedValueElements.Operators.MINUS, DataFormats.TIME_INTERVAL_HM,
                elts);
        // The day length joins the snapshot after the four rise/set entries, and the snapshot
        // keeps that order.
        snapshotList.add(new SimpleValueElementInfo("SnapshotNames.DayLength", dayLengthElt));

        // Yesterday's rise uses TimeMode.YESTERDAYS_LAST and needs no bracket points. It is
        // formatted as TIME_HMS, not the date-time format used for today, because it is only an
        // input to the difference below and never gets its own snapshot entry.
        DataElement<DateValue> yesterdayRiseElement = new FunctionPointElement(FunctionElements.getListElement(
                ElementID.RISE, DataFormats.TIME_HMS, null, "Sun"), TimeMode.YESTERDAYS_LAST).getXDataElement();
        // Built the same way as yesterday's rise, so both come from the same
        // TimeMode.YESTERDAYS_LAST rule.
        DataElement<DateValue> yesterdaySetElement = new FunctionPointElement(FunctionElements.getListElement(
                ElementID.SET, DataFormats.TIME_HMS, null, "Sun"), TimeMode.YESTERDAYS_LAST).getXDataElement();

        // The same set-then-rise order as for today is needed here, or yesterday's length would
        // come out negated and the change below would be wrong.
        List<DataElement<? extends Numeric>> yesterdayElts = new ArrayList<DataElement<? extends Numeric>>();
        yesterdayElts.add(yesterdaySetElement);
        yesterdayElts.add(yesterdayRiseElement);
        // Yesterday's day length uses the same operator and format as today's, so the two values
        // are comparable in the next subtraction.
        DataElement<? extends Numeric> yesterdayLengthElt = CalculatedValueElements.getElement(CalculatedValueElements.Operators.MINUS, DataFormats.TIME_INTERVAL_HM,
                yesterdayElts);

        // Today's length goes first and yesterday's second, so the change is positive when days
        // are getting longer and negative when they shorten.
        List<DataElement<? extends Numeric>> compareElts = new ArrayList<DataElement<? extends Numeric>>();
        compareElts.add(dayLengthElt);
        compareElts.add(yesterdayLengthElt);
        // Uses TIME_INTERVAL_MS because the change from one day to the next is small. For example,
        // today 13:32:00 minus yesterday 13:29:15 gives 2:45, while an hours-and-minutes format
        // would round most such changes to zero or one minute.
        DataElement<? extends Numeric> lengthDiff = CalculatedValueElements.getElement(CalculatedValueElements.Operators.MINUS, DataFormats.TIME_INTERVAL_MS,
                compareElts);
        // The change entry comes directly after the day length in the snapshot group.
        snapshotList.add(new SimpleValueElementInfo("SnapshotNames.DayLengthChange", lengthDiff));

        // The two phase snapshots are built by the inherited createSnapshot helper from a label
        // key and a SnapshotID, rather than from explicit elements.
        snapshotList.add(createSnapshot("SnapshotNames.DayPhase", SnapshotElements.SnapshotID.DAY_PHASE));
        snapshotList.add(createSnapshot("SnapshotNames.MoonPhase", SnapshotElements.SnapshotID.MOON_PHASE));

        // Add daily planetary events
        for (String bodyName : BodyNames.PRIMARY_SS_BODIES) {
            // Each body in PRIMARY_SS_BODIES gets four daily entries: rise, set, lower transit and
            // upper transit. The transits are the body's minimum and maximum altitude elements,
            // the same MIN_ALTITUDE element used for the brackets above.
            String bundleName = BodyNames.bundleName(bodyName);
            // The daily entries use this shorter createTableEntry overload: label, element id,
            // icon, groups, format and bodies. The format is null, unlike the long-term distance
            // entries below.
            eventTableEntries.add(createTableEntry("EventNames.Rise.nocontext|" + bundleName, ElementID.RISE,
                    "img/event_symbols/rise.png", new String[] { "GroupNames.DailyEvents" }, null, bodyName));
            eventTableEntries.add(createTableEntry("EventNames.Set.nocontext|" + bundleName, ElementID.SET,
                    "img/event_symbols/set.png", new String[] { "GroupNames.DailyEvents" }, null, bodyName));
            eventTableEntries.add(createTableEntry("EventNames.LowerTransit.nocontext|" + bundleName,
                    ElementID.MIN_ALTITUDE, "img/event_symbols/lower_transit.png",
                    new String[] { "GroupNames.DailyEvents" }, null, bodyName));
            eventTableEntries.add(createTableEntry("EventNames.Transit.nocontext|" + bundleName,
                    ElementID.MAX_ALTITUDE, "img/event_symbols/transit.png",
                    new String[] { "GroupNames.DailyEvents" }, null, bodyName));
        }

        // Add long-term planetary events
        for (String bodyName : BodyNames.PLANETS) {
            // The bundle name is looked up once per body and shared by the apogee and perigee
            // labels.
            String bundleName = BodyNames.bundleName(bodyName);
            // Planet apogee and perigee are long-term events, and their distance is shown in
            // DISTANCE_SOLAR_SHORT.
            eventTableEntries.add(createTableEntry("EventNames.Apogeum.nocontext|" + bundleName, ElementID.APOGEUM,
                    "img/event_symbols/apogeum.png", new String[] { "GroupNames.LongTermEvents" },
                    DataFormats.DISTANCE_SOLAR_SHORT, bodyName));
            eventTableEntries.add(createTableEntry("EventNames.Perigeum.nocontext|" + bundleName, ElementID.PERIGEUM,
                    "img/event_symbols/perigeum.png", new String[] { "GroupNames.LongTermEvents" },
                    DataFormats.DISTANCE_SOLAR_SHORT, bodyName));
        }

        // Earth's aphelion and perihelion are found through the Sun's APOGEUM and PERIGEUM
        // elements. The Earth–Sun distance is the same from either end, so the Sun's distance
        // extremes seen from Earth are Earth's own. These two labels take no body argument.
        eventTableEntries.add(createTableEntry("EventNames.EarthAphelium.nocontext", ElementID.APOGEUM,
                "img/event_symbols/aphelium.png", new String[] { "GroupNames.LongTermEvents" },
                DataFormats.DISTANCE_SOLAR_SHORT, "Sun"));
        // Same reasoning as the aphelion entry, using the distance minimum.
        eventTableEntries.add(createTableEntry("EventNames.EarthPerihelium.nocontext", ElementID.PERIGEUM,
                "img/event_symbols/perihelium.png", new String[] { "GroupNames.LongTermEvents" },
                DataFormats.DISTANCE_SOLAR_SHORT, "Sun"));

        // Moon apogees and perigees
        eventTableEntries.add(createTableEntry("EventNames.Apogeum.nocontext|" + BodyNames.bundleName("Moon"),
                ElementID.APOGEUM, "img/event_symbols/apogeum.png", new String[] { "GroupNames.LongTermEvents" },
                DataFormats.DISTANCE_LUNAR_SHORT, "Moon"));
        // The Moon's distance extremes use DISTANCE_LUNAR_SHORT instead of the solar distance
        // format used for planets and for Earth around the Sun.
        eventTableEntries.add(createTableEntry("EventNames.Perigeum.nocontext|" + BodyNames.bundleName("Moon"),
                ElementID.PERIGEUM, "img/event_symbols/perigeum.png", new String[] { "GroupNames.LongTermEvents" },
                DataFormats.DISTANCE_LUNAR_SHORT, "Moon"));
        // Solar and lunar eclipses --->
        // Solar eclipse
        eventTableEntries.add(createTableEntry("EventNames.SolarConiunctionMoon.nocontext",
                ElementID.CONIUNCTION, new String[] { "Lower" }, null,
                "img/event_symbols/coniunction.png", new String[] { "GroupNames.LongTermEvents", "GroupNames.Coniunctions" },
                null, "Moon", "Sun"));
        // The Moon–Sun conjunction appears twice under the same label. The first entry accepts
        // only the "Lower" solution type. This second one accepts the transit types and is also
        // tagged with GroupNames.Eclipses, so solar eclipses are grouped with eclipses and not
        // only with conjunctions. The bodies are passed Moon first, then Sun.
        eventTableEntries.add(createTableEntry("EventNames.SolarConiunctionMoon.nocontext",
                ElementID.CONIUNCTION, new String[] { "FullTransit", "AnnularTransit", "PartialTransit" }, null,
                "img/event_symbols/coniunction.png", new String[] { "GroupNames.LongTermEvents", "GroupNames.Coniunctions",
                        "GroupNames.Eclipses" }, null, "Moon", "Sun"));
        // Lunar eclipse
        eventTableEntries.add(createTableEntry("EventNames.LunarEclipse", ElementID.SHADOW_CENTER_CONIUNCTION,
                new String[] { "PenumbralEclipse", "PartialEclipse", "TotalEclipse" }, null,
                "img/event_symbols/coniunction.png", new String[] { "GroupNames.LongTermEvents", "GroupNames.Eclipses" }, null, "Moon",
                "Earth", "Sun"));
        // <--- Solar and lunar eclipses
        
        // Occultations and conjunctions by the Sun
        for (String bodyName : BodyNames.INNER_PLANETS) {
            // Each inner planet gets a conjunction with the Sun and a maximum elongation, both
            // long-term events.
            String bundleName = BodyNames.bundleName(bodyName);
            // Inner planets accept all six solution types, including both "Upper" and "Lower",
            // because they can pass behind the Sun or between Earth and the Sun.
            eventTableEntries.add(createTableEntry("EventNames.SolarConiunctionInnerPlanet.nocontext|" + bundleName,
                    ElementID.CONIUNCTION, new String[] { "FullOccultation", "AnnularTransit", "PartialOccultation",
                            "PartialTransit", "Upper", "Lower" }, null, "img/event_symbols/coniunction.png", new String[] { "GroupNames.LongTermEvents",
                            "GroupNames.Coniunctions" }, null, bodyName, "Sun"));
            // Add max elongation for inner planets
            eventTableEntries.add(createTableEntry("EventNames.MaxElongation.nocontext|" + bundleName,
                    ElementID.MAX_ELONGATION, "img/event_symbols/eastern_elongation.png", new String[] {
                            "GroupNames.LongTermEvents", "GroupNames.Elongations" }, null, bodyName, "Sun"));
        }
        // Each outer planet gets a conjunction with the Sun and an opposition.
        for (String bodyName : BodyNames.OUTER_PLANETS) {
            String bundleName = BodyNames.bundleName(bodyName);
            // An outer planet never lies between Earth and the Sun. So only the occultation types
            // and "Upper" are listed, and no transit or "Lower" types.
            eventTableEntries.add(createTableEntry("EventNames.SolarConiunctionOuterPlanet.nocontext|" + bundleName,
                    ElementID.CONIUNCTION, new String[] { "FullOccultation", "PartialOccultation", "Upper" },
                    null, "img/event_symbols/coniunction.png",
                    new String[] { "GroupNames.LongTermEvents", "GroupNames.Coniunctions" }, null, bodyName, "Sun"));
            // Add opposition for outer planets
            eventTableEntries.add(createTableEntry("EventNames.Opposition.nocontext|" + bundleName,
                    ElementID.ANGULAR_SEPARATION_MAX, "img/event_symbols/opposition.png", new String[] {
                            "GroupNames.LongTermEvents" }, null, bodyName, "Sun"));
        }

        // Add daily Sun events to the table
        eventTableEntries.add(createTableEntry("EventNames.AstronomicalDusk.nocontext", ElementID.ASTRONOMICAL_DUSK,
                null, new String[] { "GroupNames.DailyEvents" }, null, "Sun"));
        // The twilight entries pass null for the icon, so they show no event symbol. They are
        // tagged only as daily events and are computed for the Sun.
        eventTableEntries.add(createTableEntry("EventNames.NauticalDusk.nocontext", ElementID.NAUTICAL_DUSK,
                null, new String[] { "GroupNames.DailyEvents" }, null, "Sun"));
        eventTableEntries.add(createTableEntry("EventNames.CivilDusk.nocontext", ElementID.CIVIL_DUSK, null,
                new String[] { "GroupNames.DailyEvents" }, null, "Sun"));

        // The dawn entries mirror the dusk entries above, with the same null icon, the same group
        // and the same body.
        eventTableEntries.add(createTableEntry("EventNames.AstronomicalDawn.nocontext", ElementID.ASTRONOMICAL_DAWN,
                null, new String[] { "GroupNames.DailyEvents" }, null, "Sun"));
        eventTableEntries.add(createTableEntry("EventNames.NauticalDawn.nocontext", ElementID.NAUTICAL_DAWN,
                null, new String[] { "GroupNames.DailyEvents" }, null, "Sun"));
        eventTableEntries.add(createTableEntry("EventNames.CivilDawn.nocontext", ElementID.CIVIL_DAWN, null,
                new String[] { "GroupNames.DailyEvents" }, null, "Sun"));
        // Finish adding daily events

        // Add moon phases to the table
        eventTableEntries.add(createTableEntry("EventNames.NewMoon.nocontext", ElementID.ECLIPTIC_LONGITUDE_SEP_0,
                "img/event_symbols/new_moon.png", new String[] { "GroupNames.LongTermEvents", "GroupNames.MoonPhases" },
                null, "Moon", "Sun"));
        // The moon phases are found from the Moon–Sun difference in ecliptic longitude: 0 is new
        // moon, 90 ascending is first quarter, 180 is full moon and 90 descending is last quarter.
        // The ASC and DESC element ids keep the two quarters apart, since both have the same
        // separation.
        eventTableEntries.add(createTableEntry("EventNames.FirstQuarter.nocontext",
                ElementID.ECLIPTIC_LONGITUDE_SEP_90_ASC, "img/event_symbols/first_quarter.png",
                new String[] { "GroupNames.LongTermEvents", "GroupNames.MoonPhases" }, null, "Moon", "Sun"));
        // The full moon uses the 180 separation element with the same body order, Moon first and
        // Sun second, as the other phases.
        eventTableEntries.add(createTableEntry("EventNames.FullMoon.nocontext",
                ElementID.ECLIPTIC_LONGITUDE_SEP_180, "img/event_symbols/full_moon.png",
                new String[] { "GroupNames.LongTermEvents", "GroupNames.MoonPhases" }, null, "Moon", "Sun"));
        // The last quarter differs from the first quarter only by the descending element id and
        // its icon.
        eventTableEntries.add(createTableEntry("EventNames.LastQuarter.nocontext",
                ElementID.ECLIPTIC_LONGITUDE_SEP_90_DESC, "img/event_symbols/last_quarter.png", new String[] {
                        "GroupNames.LongTermEvents", "GroupNames.MoonPhases" }, null, "Moon", "Sun"));
        // Finish adding moon phases

        // Add Moon conjunctions with planets and bright stars near the ecliptic
        for (String planetName : BodyNames.PLANETS) {
            // Each planet gets a conjunction with the Moon. The label names the planet first and
            // the Moon second, while the bodies are passed Moon first.
            String bundleName = BodyNames.bundleName(planetName);
            // Uses the nine-argument overload: label, element id, solution types, solutions
            // filter, icon, groups, format and bodies. It passes
            // SolutionsFilter.ONE_DEG_LOWPASS_FILTER as the filter, which the daily and distance
            // entries above do not use.
            eventTableEntries.add(createTableEntry("EventNames.Coniunction.nocontext|" + bundleName + "|"
                    + BodyNames.bundleName("Moon"), ElementID.CONIUNCTION,
                    new String[] { "FullTransit", "PartialTransit", "Lower" }, SolutionsFilter.ONE_DEG_LOWPASS_FILTER,
                    "img/event_symbols/coniunction.png", new String[] { "GroupNames.LongTermEvents", "GroupNames.Coniunctions" }, null, "Moon",
                    planetName));

        }
        // Each bright star near the ecliptic gets a conjunction with the Moon, built the same way
        // as the planet entries.
        for (String starName : BodyNames.BRIGHT_STARS_NEAR_ECLIPTIC) {
            String bundleName = BodyNames.bundleName(starName);
            // Unlike the planet entries, star conjunctions are tagged only with
            // GroupNames.Coniunctions and not with GroupNames.LongTermEvents, the group named by
            // DEFAULT_FILTER_TEXT.
            eventTableEntries.add(createTableEntry("EventNames.Coniunction.nocontext|" + bundleName + "|"
                    + BodyNames.bundleName("Moon"), ElementID.CONIUNCTION,
                    new String[] { "FullTransit", "PartialTransit", "Lower" }, SolutionsFilter.ONE_DEG_LOWPASS_FILTER,
                    "img/event_symbols/coniunction.png", new String[] { "GroupNames.Coniunctions" }, null, "Moon", starName));

        }
        // Add conjunctions of planets with other planets and with bright stars

        for (String planetName : BodyNames.PLANETS) {
            // Each planet is paired with every other planet and then with every bright star.
            String bundleName = BodyNames.bundleName(planetName);
            for (String planet2Name : BodyNames.PLANETS) {
                // Only pairs whose names are in lexical order pass this check. This keeps one
                // entry per unordered pair and skips a planet paired with itself. For example,
                // "Mars" against "Venus" passes, "Venus" against "Mars" fails and "Mars" against
                // "Mars" gives 0 and fails, so n planets give n(n-1)/2 entries.
                if (planetName.compareTo(planet2Name) < 0) {
                    String bundle2Name = BodyNames.bundleName(planet2Name);
                    // Planet pairs use ANGULAR_SEPARATION_MIN and not the CONIUNCTION id used with
                    // the Moon, and they take no solution-type list. The label names planetName
                    // first, while the bodies are passed planet2Name first.
                    eventTableEntries.add(createTableEntry("EventNames.Coniunction.nocontext|" + bundleName
                            + "|" + bundle2Name, ElementID.ANGULAR_SEPARATION_MIN,
                            SolutionsFilter.ONE_DEG_LOWPASS_FILTER, "img/event_symbols/coniunction.png", new String[] {
                                    "GroupNames.LongTermEvents", "GroupNames.Coniunctions" }, null, planet2Name, planetName));
                }
            }
            // Star pairs need no ordering check, because a star name never repeats a planet name
            // within this loop.
            for (String starName : BodyNames.BRIGHT_STARS_NEAR_ECLIPTIC) {
                String bundle2Name = BodyNames.bundleName(starName);
                // Like the Moon–star entries, these are tagged only with GroupNames.Coniunctions,
                // and the star is passed as the first body.
                eventTableEntries.add(createTableEntry("EventNames.Coniunction.nocontext|" + bundleName
                        + "|" + bundle2Name, ElementID.ANGULAR_SEPARATION_MIN,
                        SolutionsFilter.ONE_DEG_LOWPASS_FILTER, "img/event_symbols/coniunction.png",
                        new String[] { "GroupNames.Coniunctions" }, null, starName, planetName));
            }
        }
    }

    /**
     * Creates the panel with the header icons, the snapshot group and the event table
     * 
     * @param parent
     *            parent control
     * @return panel control
     */
    @Override
    public Composite createPanel(Composite parent) {

        // The parent's createPanel is called first and its return value is discarded; the layout
        // below is built separately on the same parent.
        super.createPanel(parent);

        // Create main panel
        Composite mainPanel = SWTUtils.initComposite(parent);
        // A single column stacks the header, the snapshot group and the event group from top to
        // bottom. The zero margins keep the content flush with the parent.
        GridLayout mainPanelLayout = new GridLayout(1, false);
        mainPanelLayout.marginHeight = 0;
        mainPanelLayout.marginWidth = 0;
        mainPanel.setLayout(mainPanelLayout);
        // The main panel grabs space both ways so it fills the parent.
        GridData mainPanelGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        mainPanel.setLayoutData(mainPanelGridData);

        // Create header panel
        Composite headerPanel = new Composite(mainPanel, SWT.NONE);
        // Two columns put the logo on the left and the icon panel on the right.
        GridLayout headerPanelLayout = new GridLayout(2, false);
        headerPanelLayout.marginHeight = 3;
        headerPanelLayout.marginWidth = 5;
        headerPanelLayout.horizontalSpacing = 7;
        headerPanel.setLayout(headerPanelLayout);
        // The header fills its width but does not grab vertical space, so extra height goes to the
        // event group.
        GridData headerPanelGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        headerPanel.setLayoutData(headerPanelGridData);

        // Create logo
        Label logo = new Label(headerPanel, SWT.NONE);
        // The image is loaded through SWTUtils.getImage by its resource path.
        logo.setImage(SWTUtils.getImage("img/logo.png"));
        // The logo grabs the spare horizontal space, which pushes the icon panel, aligned with
        // SWT.END and not grabbing, to the right edge.
        GridData logoGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        logo.setLayoutData(logoGridData);

        // A table to place icon labels
        // with sun, moon and planet phases
        Composite iconPanel = new Composite(headerPanel, SWT.NONE);
        // Three columns, matching the Sun icon, the Moon icon and the nested planet panel added
        // below, in that order.
        GridLayout iconPanelLayout = new GridLayout(3, false);
        iconPanelLayout.marginHeight = 0;
        iconPanelLayout.marginWidth = 0;
        iconPanelLayout.horizontalSpacing = 7;
        iconPanel.setLayout(iconPanelLayout);
        // SWT.END without grabbing keeps the icon panel at its preferred width on the right side
        // of the header.
        GridData iconPanelGridData = new GridData(SWT.END, SWT.FILL, false, false);
        iconPanel.setLayoutData(iconPanelGridData);

        // Create Sun icon
        Map<ValuesList, SnapshotProperties> images = new HashMap<ValuesList, SnapshotProperties>();
        // Register Sun phases
        images.put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_DAY), new SnapshotProperties(
                "img/ico_sun_day.png", "SnapshotNames.Day"));
        // Each key wraps a single day-phase value, because the Sun icon is driven by the one
        // DAY_PHASE element. Each value maps to an icon path and a message key. Twelve day-phase
        // values are registered in all.
        images
                .put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_MORNING), new SnapshotProperties(
                        "img/ico_sun_morning.png", "SnapshotNames.Morning"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_EVENING), new SnapshotProperties(
                "img/ico_sun_evening.png", "SnapshotNames.Evening"));
        images
                .put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_SUNRISE), new SnapshotProperties(
                        "img/ico_sun_sunrise.png", "SnapshotNames.Sunrise"));
        images
                .put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_SUNSET), new SnapshotProperties(
                        "img/ico_sun_sunset.png", "SnapshotNames.Sunset"));
        images
                .put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_CIVIL_EVENING_TWILIGHT),
                        new SnapshotProperties("img/ico_sun_civil_twilight_evening.png",
                                "SnapshotNames.CivilEveningTwilight"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_NAUTICAL_EVENING_TWILIGHT),
                new SnapshotProperties("img/ico_sun_nauti_twilight_evening.png",
                        "SnapshotNames.NauticalEveningTwilight"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_ASTRONOMICAL_EVENING_TWILIGHT),
                new SnapshotProperties("img/ico_sun_astro_twilight_evening.png",
                        "SnapshotNames.AstronomicalEveningTwilight"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_CIVIL_MORNING_TWILIGHT),
                new SnapshotProperties("img/ico_sun_civil_twilight_morning.png",
                        "SnapshotNames.CivilMorningTwilight"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_NAUTICAL_MORNING_TWILIGHT),
                new SnapshotProperties("img/ico_sun_nauti_twilight_morning.png",
                        "SnapshotNames.NauticalMorningTwilight"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_ASTRONOMICAL_MORNING_TWILIGHT),
                new SnapshotProperties("img/ico_sun_astro_twilight_morning.png",
                        "SnapshotNames.AstronomicalMorningTwilight"));
        images
                .put(new ValuesList(SnapshotElements.SnapshotValue.DAY_PHASE_ASTRONOMICAL_NIGHT),
                        new SnapshotProperties("img/ico_sun_night.png", "SnapshotNames.AstronomicalNight"));

        // A single element is passed here, so its current value is matched against the one-value
        // keys registered above.
        addSnapshotImage(iconPanel, images, SnapshotElements.getElement(SnapshotElements.SnapshotID.DAY_PHASE));

        // Create Moon icon
        images = new HashMap<ValuesList, SnapshotProperties>();

        // Register moon phase images for visible phase
        images
                .put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_VISIBLE,
                        SnapshotElements.SnapshotValue.MOON_PHASE_NEW_MOON), new SnapshotProperties(
                        "img/ico_moon_new_visible.png", "SnapshotNames.NewMoonVisible"));
        // The Moon keys hold two values, visibility first and phase second. That is the same order
        // as the element array passed to addSnapshotImage below.
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_WAXING_CRESCENT), new SnapshotProperties(
                "img/ico_moon_wax_cresc_visible.png", "SnapshotNames.WaxingCrescentVisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_FIRST_QUARTER), new SnapshotProperties(
                "img/ico_moon_1st_quarter_visible.png", "SnapshotNames.FirstQuarterVisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_WAXING_GIBBOUS), new SnapshotProperties(
                "img/ico_moon_wax_gibb_visible.png", "SnapshotNames.WaxingGibbousVisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_FULL_MOON), new SnapshotProperties(
                "img/ico_moon_full_visible.png", "SnapshotNames.FullMoonVisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_WANING_CRESCENT), new SnapshotProperties(
                "img/ico_moon_wan_cresc_visible.png", "SnapshotNames.WaningCrescentVisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_LAST_QUARTER), new SnapshotProperties(
                "img/ico_moon_3rd_quarter_visible.png", "SnapshotNames.ThirdQuarterVisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_WANING_GIBBOUS), new SnapshotProperties(
                "img/ico_moon_wan_gibb_visible.png", "SnapshotNames.WaningGibbousVisible"));

        // Register moon phase images for invisible phase
        images
                .put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_NOT_VISIBLE,
                        SnapshotElements.SnapshotValue.MOON_PHASE_NEW_MOON), new SnapshotProperties(
                        "img/ico_moon_new_invisible.png", "SnapshotNames.NewMoonInvisible"));
        // The same eight phases are registered again for VISIBILITY_NOT_VISIBLE, giving sixteen
        // Moon keys in total, each with its own icon and message key.
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_NOT_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_WAXING_CRESCENT), new SnapshotProperties(
                "img/ico_moon_wax_cresc_invisible.png", "SnapshotNames.WaxingCrescentInvisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_NOT_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_FIRST_QUARTER), new SnapshotProperties(
                "img/ico_moon_1st_quarter_invisible.png", "SnapshotNames.FirstQuarterInvisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_NOT_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_WAXING_GIBBOUS), new SnapshotProperties(
                "img/ico_moon_wax_gibb_invisible.png", "SnapshotNames.WaxingGibbousInvisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_NOT_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_FULL_MOON), new SnapshotProperties(
                "img/ico_moon_full_invisible.png", "SnapshotNames.FullMoonInvisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_NOT_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_WANING_CRESCENT), new SnapshotProperties(
                "img/ico_moon_wan_cresc_invisible.png", "SnapshotNames.WaningCrescentInvisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_NOT_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_LAST_QUARTER), new SnapshotProperties(
                "img/ico_moon_3rd_quarter_invisible.png", "SnapshotNames.ThirdQuarterInvisible"));
        images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_NOT_VISIBLE,
                SnapshotElements.SnapshotValue.MOON_PHASE_WANING_GIBBOUS), new SnapshotProperties(
                "img/ico_moon_wan_gibb_invisible.png", "SnapshotNames.WaningGibbousInvisible"));

        // Two elements drive the Moon icon: the Moon's visibility and the moon phase, listed in
        // the same order as the values inside each key above.
        addSnapshotImage(iconPanel, images, new DataElement[] {
                SnapshotElements.getElement(SnapshotElements.SnapshotID.VISIBILITY, "Moon"),
                SnapshotElements.getElement(SnapshotElements.SnapshotID.MOON_PHASE) });

        // Create planets
        Composite planetPanel = new Composite(iconPanel, SWT.NONE);
        // Seven columns with no spacing put the planet icons side by side. SWT's GridLayout starts
        // a new row after every seventh icon.
        GridLayout planetPanelLayout = new GridLayout(7, false);
        planetPanelLayout.marginHeight = 0;
        planetPanelLayout.marginWidth = 0;
        planetPanelLayout.horizontalSpacing = 0;
        planetPanel.setLayout(planetPanelLayout);
        // The planet panel does not grab space, so it stays at its preferred size inside the icon
        // panel's third column.
        GridData planetPanelGridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        planetPanel.setLayoutData(planetPanelGridData);

        // Each planet gets its own visibility icon, added to the planet panel in the order of
        // BodyNames.PLANETS.
        for (String planet : BodyNames.PLANETS) {

            // A fresh map is made for each planet, because the icon paths and labels differ per
            // planet. Reusing one map would overwrite the previous planet's entries under the same
            // keys.
            images = new HashMap<ValuesList, SnapshotProperties>();
            // The icon path comes from the lower-cased body name; for example, "Mars" becomes
            // "img/ico_mars_visible.png". The label key carries the planet's bundle name after
            // '|'.
            images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_VISIBLE), new SnapshotProperties(
                    "img/ico_" + planet.toLowerCase() + "_visible.png", "SnapshotNames.OverHorizon|"+BodyNames.bundleName(planet)));
            images.put(new ValuesList(SnapshotElements.SnapshotValue.VISIBILITY_NOT_VISIBLE), new SnapshotProperties(
                    "img/ico_" + planet.toLowerCase() + "_invisible.png", "SnapshotNames.UnderHorizon|"+BodyNames.bundleName(planet)));
            // One element per planet, the planet's own VISIBILITY snapshot, is matched against the
            // one-value keys above.
            addSnapshotImage(planetPanel, images, SnapshotElements.getElement(SnapshotElements.SnapshotID.VISIBILITY,
                    planet));
        }

        // Create snapshot area
        Composite snapshotGroup = createSnapshotGroup(mainPanel, Messages.getString("SkyPanel.SkyToday"), snapshotList);
        // The snapshot group fills its width but does not grab height, so the event group below
        // takes the remaining vertical space.
        GridData snapshotGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        snapshotGroup.setLayoutData(snapshotGridData);

        Group eventGroup = new Group(mainPanel, SWT.NONE);
        // The caption reuses the CelestialBodyPanel.EventsCaption message key.
        eventGroup.setText(Messages.getString("CelestialBodyPanel.EventsCaption"));
        eventGroup.setLayout(new GridLayout(1, false));
        // The event group grabs space both ways, so the event table grows with the window.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        eventGroup.setLayoutData(gridData);

        // Hands over every entry built in refreshModelBindingsInternal, with DEFAULT_FILTER_TEXT
        // as the filter text and null as the last argument.
        addTable(eventGroup, eventTableEntries, DEFAULT_FILTER_TEXT, null);

        // The method returns mainPanel, the composite built here, not anything from the parent's
        // createPanel.
        return mainPanel;
    }

}
