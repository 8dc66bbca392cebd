/*
 * Builds an abstract SWT panel for one celestial body: a header with the body's large icon, an
 * enlarged localized title and its rise, transit and set times, then a snapshot group and an
 * events table. Subclasses supply rows through the createSnapshot, createFunctionValue and
 * createTableEntry helpers, and every such helper puts this panel's body name first in the body
 * list it passes on. createPanel hands snapshotList to the snapshot group and eventTableEntries to
 * the events table. bodyName is used throughout, both for element lookups and, through
 * BodyNames.bundleName, for caption keys.
 */
package org.obtenex.digest.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.obtenex.digest.Messages;
import org.obtenex.digest.controller.EventEntry;
import org.obtenex.digest.element.FunctionElements;
import org.obtenex.digest.element.FunctionPointElement;
import org.obtenex.digest.element.MeasureDefinition;
import org.obtenex.digest.element.SnapshotElements;
import org.obtenex.digest.element.SolutionsFilter;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.model.BodyNames;

public abstract class CelestialBodyPanel extends DataPanelImpl {
    /**
     * Passed to addTable as the events table's initial filter text.
     */
    private static final String DEFAULT_FILTER_TEXT = "GroupNames.LongTermEvents";

    /**
     * Passed to BodyNames.bundleName for captions and placed first in each body list built by
     * extendBodyNames.
     */
    protected String bodyName;
    /**
     * Rows of the "now" snapshot group, which createPanel passes to createSnapshotGroup.
     */
    protected List<ValueElementInfo> snapshotList = new ArrayList<ValueElementInfo>();
    /**
     * Entries shown in the events table, which createPanel passes to addTable.
     */
    protected List<EventEntry> eventTableEntries = new ArrayList<EventEntry>();
    /**
     * Image for the header icon, kept apart from the imageURL handed to the superclass.
     */
    private String bigImageURL;

    public CelestialBodyPanel(String name, DataPanel parent, String imageURL, String bodyName, String bigImageURL) {
        super(name, parent, imageURL);
        this.bodyName = bodyName;
        this.bigImageURL = bigImageURL;
    }

    @Override
    public Composite createPanel(Composite parent) {
        // The superclass result is ignored; this panel's content is a new composite on the same
        // parent.
        super.createPanel(parent);

        Composite mainPanel = null;

        mainPanel = new Composite(parent, SWT.NONE);

        // One column with zero margins, so the header, the snapshot group and the events group
        // stack full width without extra inset.
        GridLayout mainPanelLayout = new GridLayout(1, false);
        mainPanelLayout.marginHeight = 0;
        mainPanelLayout.marginWidth = 0;
        mainPanel.setLayout(mainPanelLayout);
        mainPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // header
        Composite headerPanel = new Composite(mainPanel, SWT.NONE);
        // Three columns hold, in order of creation, the icon, the title and the rise/transit/set
        // block.
        GridLayout headerPanelLayout = new GridLayout(3, false);
        headerPanelLayout.marginHeight = 5;
        headerPanelLayout.marginWidth = 7;
        headerPanel.setLayout(headerPanelLayout);
        headerPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        Label icon = new Label(headerPanel, SWT.NONE);
        icon.setImage(SWTUtils.getImage(bigImageURL));

        Label title = new Label(headerPanel, SWT.LEFT);
        title.setText(Messages.getString(BodyNames.bundleName(bodyName)));
        // A new font at twice the height of the label's first FontData, so a 9 pt default becomes
        // 18 pt, keeping the same face name.
        title.setFont(new Font(title.getDisplay(), title.getFont().getFontData()[0].getName(), title.getFont().getFontData()[0].getHeight() * 2, SWT.NORMAL));
        // A font created by the program is not freed with the widget, so it is disposed when the
        // label is disposed; getFont here returns the font set just above.
        title.addListener(SWT.Dispose, event -> title.getFont().dispose());

        Composite rtsLabels = addRTSLabels(headerPanel);
        // Right-aligned and grabbing spare width, which pushes the times to the header's right
        // edge.
        rtsLabels.setLayoutData(new GridData(SWT.RIGHT, GridData.FILL, true, false));

        // body
        Composite snapshotGroup = createSnapshotGroup(mainPanel, snapshotList);
        // No vertical grab, so the events group below takes the remaining height.
        snapshotGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        Group eventGroup = new Group(mainPanel, SWT.NONE);
        eventGroup.setText(Messages.getString("CelestialBodyPanel.EventsCaption"));
        eventGroup.setLayout(new GridLayout(1, false));
        eventGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // The table lists eventTableEntries, and the body's bundle name is passed along with the
        // filter text.
        addTable(eventGroup, eventTableEntries, DEFAULT_FILTER_TEXT, BodyNames.bundleName(bodyName));

        return mainPanel;
    }

    /**
     * Returns a borderless three-column composite whose columns are rise, transit and set, aligned
     * left, centre and right, each time in bold.
     */
    protected Composite addRTSLabels(Composite container) {
        Composite main = new Composite(container, SWT.NONE);

        GridLayout mainLayout = new GridLayout(3, false);
        mainLayout.marginHeight = 0;
        mainLayout.marginWidth = 0;
        mainLayout.horizontalSpacing = 10;
        main.setLayout(mainLayout);

        // rise, transit and set are searched between the previous and the next lower transit
        FunctionPointElement lowerTransitPoint0 = new FunctionPointElement(FunctionElements.getListElement(FunctionElements.ElementID.MIN_ALTITUDE, bodyName), FunctionPointElement.TimeMode.LAST_BEFORE_NOW);
        FunctionPointElement lowerTransitPoint1 = new FunctionPointElement(FunctionElements.getListElement(FunctionElements.ElementID.MIN_ALTITUDE, bodyName), FunctionPointElement.TimeMode.NEXT_AFTER_NOW);
        // Each label shows the x value of the first matching point inside that window, formatted
        // with DATETIME_PLUSMINUS_HM; transit is the maximum-altitude point.
        addLabel(createLabel(main, "EventNames.Rise", BodyNames.bundleName(bodyName), new FunctionPointElement(FunctionElements.getListElement(FunctionElements.ElementID.RISE, DataFormats.DATETIME_PLUSMINUS_HM, null, bodyName), FunctionPointElement.TimeMode.FIRST_BETWEEN_POINTS, lowerTransitPoint0, lowerTransitPoint1).getXDataElement(), SWT.VERTICAL, SWT.LEFT, SWT.NORMAL, SWT.LEFT, SWT.BOLD));
        addLabel(createLabel(main, "EventNames.Transit", BodyNames.bundleName(bodyName), new FunctionPointElement(FunctionElements.getListElement(FunctionElements.ElementID.MAX_ALTITUDE, DataFormats.DATETIME_PLUSMINUS_HM, null, bodyName), FunctionPointElement.TimeMode.FIRST_BETWEEN_POINTS, lowerTransitPoint0, lowerTransitPoint1).getXDataElement(), SWT.VERTICAL, SWT.CENTER, SWT.NORMAL, SWT.CENTER, SWT.BOLD));
        addLabel(createLabel(main, "EventNames.Set", BodyNames.bundleName(bodyName), new FunctionPointElement(FunctionElements.getListElement(FunctionElements.ElementID.SET, DataFormats.DATETIME_PLUSMINUS_HM, null, bodyName), FunctionPointElement.TimeMode.FIRST_BETWEEN_POINTS, lowerTransitPoint0, lowerTransitPoint1).getXDataElement(), SWT.VERTICAL, SWT.RIGHT, SWT.NORMAL, SWT.RIGHT, SWT.BOLD));

        return main;
    }

    private Composite createSnapshotGroup(Composite container, List<ValueElementInfo> snapshotList) {
        // The caption key and the body's bundle name are joined with a vertical bar into the
        // single string passed to Messages.getString.
        return createSnapshotGroup(container, Messages.getString("CelestialBodyPanel.NowCaption|" + BodyNames.bundleName(bodyName)), snapshotList);
    }

    @Override
    protected ValueElementInfo createSnapshot(String caption, SnapshotElements.SnapshotID snapshotType, String... otherBodyNames) {
        // Delegates with a null format.
        return createSnapshot(caption, snapshotType, null, otherBodyNames);
    }

    @Override
    protected ValueElementInfo createSnapshot(String caption, SnapshotElements.SnapshotID snapshotType, FormatInfo format, String... otherBodyNames) {
        // The snapshot covers this body followed by any others given.
        String[] bodyNames = extendBodyNames(otherBodyNames);
        return new SnapshotInfo(caption, snapshotType, format, bodyNames);
    }

    protected ValueElementInfo createFunctionValue(String caption, MeasureDefinition definition, String... otherBodyNames) {
        // Not a derivative and no format.
        return createFunctionValue(caption, definition, false, null, otherBodyNames);
    }

    protected ValueElementInfo createFunctionValue(String caption, MeasureDefinition definition, FormatInfo format, String... otherBodyNames) {
        return createFunctionValue(caption, definition, false, format, otherBodyNames);
    }

    @Override
    protected ValueElementInfo createFunctionValue(String caption, MeasureDefinition definition, boolean isDerivative, FormatInfo format, String... otherBodyNames) {
        // The first body is always this panel's body.
        String[] bodyNames = extendBodyNames(otherBodyNames);
        return new FunctionValueInfo(caption, definition, isDerivative, format, bodyNames);
    }

    protected EventEntry createTableEntry(String captionID, FunctionElements.ElementID eventType, String imageURL, String[] groups) {
        // Nulls for filter and categories plus a null format; the arguments resolve to the full
        // overload with no other bodies, so extendBodyNames yields just this body.
        return createTableEntry(captionID, eventType, null, null, imageURL, groups, null);
    }

    @Override
    protected EventEntry createTableEntry(String captionID, FunctionElements.ElementID eventType, String imageURL, String[] groups, FormatInfo valueFormat, String... otherBodyNames) {
        // No category selection and no filter.
        return createTableEntry(captionID, eventType, null, null, imageURL, groups, valueFormat, otherBodyNames);
    }

    @Override
    protected EventEntry createTableEntry(String captionID, FunctionElements.ElementID eventType, SolutionsFilter filter, String imageURL, String[] groups, FormatInfo valueFormat, String... otherBodyNames) {
        return createTableEntry(captionID, eventType, null, filter, imageURL, groups, valueFormat, otherBodyNames);
    }

    @Override
    protected EventEntry createTableEntry(String captionID, FunctionElements.ElementID eventType, String[] selectedCategories, SolutionsFilter filter, String imageURL, String[] groups, FormatInfo valueFormat, String... otherBodyNames) {
        String[] bodyNames = extendBodyNames(otherBodyNames);
        // The superclass receives the extended list, not the caller's array.
        return super.createTableEntry(captionID, eventType, selectedCategories, filter, imageURL, groups, valueFormat, bodyNames);
    }

    // prepends this panel's body to the given body names
    private String[] extendBodyNames(String[] otherBodyNames) {
        String[] bodyNames;
        // A null array and an empty one both give a one-element array holding just this body.
        if (otherBodyNames == null) {
            bodyNames = new String[]{bodyName};
        } else {
            bodyNames = new String[otherBodyNames.length + 1];
            bodyNames[0] = bodyName;
            // Copies shifted by one, so {"A","B"} becomes {bodyName,"A","B"}.
            for (int i = 0; i < otherBodyNames.length; i++) {
                bodyNames[i + 1] = otherBodyNames[i];
            }
        }
        return bodyNames;
    }

}
