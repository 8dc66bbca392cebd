/*
 * Shows a catalog of events as a three-column SWT table (caption, date, value), with a filter
 * combo and a pair of upcoming/past toggle buttons above it. The table fills lazily: updateUI
 * merges a fresh batch from newDisplayedValues into the rows, and a PaintItem listener pulls
 * further items one at a time from displayedGrass through extendDataByOne whenever a painted row
 * comes within AHEAD_COUNT of the end. displayedValues and the table rows are kept index-aligned,
 * so row i shows displayedValues.get(i), and the popup menu maps a selected row back to its
 * DataItem through that index. Calculations go through GSkyDigest.sendCalculationJob, and the
 * filter and direction live in atomic references that those jobs read.
 */
package org.obtenex.digest.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.obtenex.digest.GSkyDigest;
import org.obtenex.digest.Messages;
import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.event.Updatable;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.digest.ui.SWTUtils;
import org.obtenex.digest.value.FormattedValue;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;

/**
 * The constructor builds every widget and sizes the columns but adds no event rows; rows appear
 * only once updateUI runs, after a provider has been set through setDataProvider.
 */
public class EventTableController implements Updatable, WidgetController
{
    private static Log LOG = LogFactory.getLog(EventTableController.class);

    private static final int PREFERRED_HEIGHT = 150;

    /**
     * Serves both as the message key for the combo text and as the filter ID meaning that no entry
     * is filtered out.
     */
    private static final String ALL_EVENTS = "GroupNames.All"; // NON-NLS

    /**
     * Size of the batch that newDisplayedValues collects, and the number of rows the paint
     * listener keeps loaded past the row being painted.
     */
    private static final int AHEAD_COUNT = 5;

    private String contextID; // null if we're in the global application.

    private Composite main;
    private Table eventTable;
    private Combo filterCombo;
    private Button upcomingButton;
    private Button pastButton;

    private DataProvider data;
    /**
     * Start time of the last updateUI; newDisplayedValues reads it as the previous start date, and
     * the filter and direction listeners pass it back to updateUI when they rebuild.
     */
    private DateValue currentTime;

    /**
     * A private copy, so later changes to the caller's list do not change what newGrass filters.
     */
    private List<EventEntry> entries;
    /**
     * A TreeSet, so the groups reach the combo in sorted order and each group appears once even
     * when several entries share it.
     */
    private Set<String> allGroups; // of group IDs
    private Map<String, String> allFilterTexts; // from localized texts to filter IDs

    /**
     * Written by the toggle-button listener and read inside calculation jobs; the initial FORWARDS
     * matches the upcoming button starting out selected.
     */
    private AtomicReference<EventGrass.Direction> direction =
        new AtomicReference<EventGrass.Direction>(EventGrass.Direction.FORWARDS);
    /**
     * Starts as defaultFilterText; a null or empty value filters nothing, the same as ALL_EVENTS.
     */
    private AtomicReference<String> filterTextID = new AtomicReference<String>();

    // The items currently shown in the table; displayedGrass supplies the ones that follow.
    private List<DataItem> displayedValues = Collections.synchronizedList(new ArrayList<DataItem>());
    /**
     * Null until newDisplayedValues builds a grass and again after setDataProvider; while it is
     * null, extendDataByOne adds nothing.
     */
    private EventGrass displayedGrass;

    /**
     * Static, so every table shares these widths, and each new table can only widen a column,
     * never narrow it.
     */
    private static int[] columnWidths = new int[3]; // one for each column

    public EventTableController(final Composite container, final List<EventEntry> entries,
        final String defaultFilterText, final String contextID)
    {
        this.entries = new ArrayList<EventEntry>(entries);

        this.contextID = contextID;

        this.filterTextID.set(defaultFilterText);

        allGroups = new TreeSet<String>();
        allFilterTexts = new HashMap<String, String>();

        // Find all groups that occur in the catalog.
        for(EventEntry entry : entries)
            if(entry.getGroups() != null)
                allGroups.addAll(entry.getGroups());

        // The widget.
        main = new Composite(container, SWT.NONE);
        // Zero margins let the controller sit flush inside whatever container holds it.
        final GridLayout mainLayout = new GridLayout(1, false);
        mainLayout.marginHeight = 0;
        mainLayout.marginWidth = 0;
        main.setLayout(mainLayout);

        // The top row.
        final Composite eventControls = new Composite(main, SWT.NONE);
        eventControls.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Three columns hold the filter combo, the upcoming button and the past button, in the
        // order they are created.
        final GridLayout eventControlsLayout = new GridLayout(3, false);
        eventControlsLayout.marginHeight = 0;
        eventControlsLayout.marginWidth = 0;
        eventControls.setLayout(eventControlsLayout);

        // The filter combo.
        // Entries are: all events, then the groups (sorted), then the caption IDs of the catalog entries.
        filterCombo = new Combo(eventControls, SWT.READ_ONLY);
        // Each call also selects the item whose ID equals defaultFilterText, so the combo opens
        // showing the default filter.
        addItemToCombo(ALL_EVENTS, defaultFilterText);
        for(String group : allGroups)
            addItemToCombo(group, defaultFilterText);
        for(EventEntry entry : entries)
            addItemToCombo(entry.getCaptionID(), defaultFilterText);
        // Limits the drop-down height when the catalog has many groups and entries.
        filterCombo.setVisibleItemCount(8);
        filterCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The two toggle buttons.
        upcomingButton = new Button(eventControls, SWT.TOGGLE);
        upcomingButton.setText(Messages.getString("EventTableController.UpcomingEvents")); // NON-NLS
        upcomingButton.setSelection(true);
        pastButton = new Button(eventControls, SWT.TOGGLE);
        pastButton.setText(Messages.getString("EventTableController.PastEvents")); // NON-NLS

        filterCombo.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event e)
            {
                // Turns the localized text back into its filter ID through the map filled by
                // addItemToCombo.
                String newFilterTextID = allFilterTexts.get(filterCombo.getText());
                // The table rebuilds only when the filter really changes; clearing both rows and
                // values leaves displayedValues empty, so newDisplayedValues skips reuse and
                // starts a new grass.
                if(!newFilterTextID.equals(filterTextID.get()))
                {
                    filterTextID.set(newFilterTextID);
                    eventTable.removeAll();
                    displayedValues.clear();
                    updateUI(currentTime);
                }

                LOG.info(e.widget + " - Default Selection");
            }
        });

        // One listener serves both buttons so that they act like a radio pair.
        Listener buttonListener = new Listener()
        {
            public void handleEvent(final Event e)
            {
                // Mutually exclusive behavior - unselect all other toggle buttons
                for(Control child : eventControls.getChildren())
                    if(e.widget != child &&
                        child instanceof Button &&
                        (child.getStyle() & SWT.TOGGLE) != 0)
                        ((Button)child).setSelection(false);
    
                ((Button)e.widget).setSelection(true);

                // The button that was clicked decides the direction, with upcoming meaning
                // FORWARDS and past meaning BACKWARDS; reselecting the clicked button keeps a
                // second click on an already selected button from clearing it.
                EventGrass.Direction newDirection =
                    e.widget == upcomingButton ?
                    EventGrass.Direction.FORWARDS : EventGrass.Direction.BACKWARDS;

                // As with the filter, clearing the values makes the next updateUI build a fresh
                // grass in the new direction.
                if(newDirection != direction.get())
                {
                    direction.set(newDirection);
                    eventTable.removeAll();
                    displayedValues.clear();
                    updateUI(currentTime);
                }
            }
        };
        upcomingButton.addListener(SWT.Selection, buttonListener);
        pastButton.addListener(SWT.Selection, buttonListener);

        // The table.
        eventTable = new Table(main, SWT.BORDER | SWT.FULL_SELECTION);
        eventTable.setLinesVisible(true);
        eventTable.setHeaderVisible(true);

        eventTable.addListener(SWT.PaintItem, new Listener()
        {
            public void handleEvent(final Event event)
            {
                final TableItem item = (TableItem)event.item;
                // The painted row's index decides how far ahead data must be loaded.
                final int index = eventTable.indexOf(item);

                // Read in next values.
                while(index + AHEAD_COUNT >= displayedValues.size())
                {
                    // With 5 values loaded, painting row 0 loads one more (0+5 >= 5) and stops at
                    // 6; painting row 2 grows the list to 8. The loop ends early once the grass
                    // has nothing left, which extendDataByOne reports as null.
                    final DataItem newItem = extendDataByOne();
                    if(newItem == null)
                        break;
                    // extendDataByOne has already appended the value, so size()-1 is its index,
                    // and inserting the row there keeps rows and values aligned.
                    TableItem newTableItem = new TableItem(eventTable, SWT.NONE, displayedValues.size() - 1);
                    setupTableItem(newTableItem, newItem);
                }
            }
        });

        // The height hint and minimum keep the table about PREFERRED_HEIGHT pixels tall even while
        // it has no rows.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.heightHint = PREFERRED_HEIGHT;
        gridData.minimumHeight = PREFERRED_HEIGHT;
        eventTable.setLayoutData(gridData);

        String[] titles = {
                Messages.getString("EventTableController.EventColumnCaption"), // NON-NLS
                Messages.getString("EventTableController.DateColumnCaption"), // NON-NLS
                Messages.getString("EventTableController.ValueColumnCaption") }; // NON-NLS

        TableColumn[] columns = new TableColumn[titles.length];
        for(int i = 0; i < columns.length; i++)
        {
            columns[i] = new TableColumn(eventTable, SWT.NONE);
            columns[i].setText(titles[i]);
            // Widths are fixed from the catalog strings below, so resizing by the user is turned
            // off.
            columns[i].setResizable(false);
        }

        columns[1].setAlignment(SWT.RIGHT);
        columns[2].setAlignment(SWT.RIGHT);

        // Invisible while we adjust widths.
        eventTable.setVisible(false);

        // Fills column 0 with every caption the catalog can produce, so that pack measures the
        // widest one; these rows are removed again afterwards.
        for(EventEntry entry : entries)
        {
            if(entry.getAllCategories() != null && entry.getAllCategories().length > 0)
            {
                final String[] categories;
                // An entry with categories gives one caption per category, built from the caption
                // ID with the category as a key field, the same key setupTableItem builds later.
                if(entry.getSelectedCategories() != null)
                    // Only consider the selected categories.
                    categories = entry.getSelectedCategories();
                else
                    // Consider all categories.
                    categories = entry.getAllCategories();

                for(String categoryID: categories)
                {
                    final TableItem item = new TableItem(eventTable, SWT.NONE);
                    if(entry.getIconURL() != null)
                        item.setImage(0, SWTUtils.getImage(entry.getIconURL()));
                    String key = Messages.appendKeyField(entry.getCaptionID(), categoryID);
                    String caption = Messages.getString(key);
                    LOG.debug("Longest string competition: >" + caption + "<"); // NON-NLS
                    if(caption.charAt(0) == '!')
                        LOG.debug("ups");
                    item.setText(0, caption);
                }
            }
            else
            {
                final TableItem item = new TableItem(eventTable, SWT.NONE);
                if(entry.getIconURL() != null)
                    item.setImage(0, SWTUtils.getImage(entry.getIconURL()));
                String caption = Messages.getString(entry.getCaptionID());
                LOG.debug("Longest string competition: >" + caption + "<"); // NON-NLS
                item.setText(0, caption);
            }
        }

        // pack sizes the column to its widest cell; the measuring rows are then removed.
        columns[0].pack();
        eventTable.removeAll();

        // Fixate the width to the maximum that it can be (with using the strings in the catalog).
        columnWidths[0] = Math.max(columnWidths[0], columns[0].getWidth());
        // Keeps the wider of the shared width and the measured one; for example, a shared 120 and
        // a measured 90 leave the column at 120.
        columns[0].setWidth(columnWidths[0]);

        // Column 1 fixation
        final Set<String> strings = new HashSet<String>();
        for(EventEntry entry : entries)
        {
            // The longest strings of each entry's x format are collected in a set, so a string
            // shared by many entries gets one measuring row.
            final FormatInfo xFormatInfo = entry.getElement().getXFormatInfo();
            final String[] longestStrings = xFormatInfo.getLongestStrings();

            for(int j = 0; j < longestStrings.length; j++)
                strings.add(longestStrings[j]);
        }

        for(String string : strings)
        {
            TableItem item = new TableItem(eventTable, SWT.NONE);
            item.setText(1, string);
        }

        columns[1].pack();
        eventTable.removeAll();

        // Fixate the width to the maximum that it can be (with using the strings in the catalog).
        columnWidths[1] = Math.max(columnWidths[1], columns[1].getWidth());
        columns[1].setWidth(columnWidths[1]);

        // Column 2 fixation
        final Set<String> valueStrings = new HashSet<String>();
        for(EventEntry entry : entries)
        {
            final FormatInfo yFormatInfo = entry.getElement().getYFormatInfo();
            // Only entries that have a y format add candidates for the value column; when none
            // does, column 2 is packed with no measuring rows.
            if(null == yFormatInfo)
                // Entries may have no yFormatInfo.
                continue;
            final String[] longestStrings = yFormatInfo.getLongestStrings();

            for(int j = 0; j < longestStrings.length; j++)
                valueStrings.add(longestStrings[j]);
        }

        for(String string : valueStrings)
        {
            TableItem item = new TableItem(eventTable, SWT.NONE);
            item.setText(2, string);
        }
        columns[2].pack();
        eventTable.removeAll();

        // Fixate the width to the maximum that it can be (with using the strings in the catalog).
        columnWidths[2] = Math.max(columnWidths[2], columns[2].getWidth());
        columns[2].setWidth(columnWidths[2]);

        // Shown again only after all three widths are fixed, so the measuring rows never appear on
        // screen.
        eventTable.setVisible(true);


        // A popup with one push item that sets the application clock to the selected event.
        final Menu menu = new Menu(eventTable);
        // Set as a popup menu
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(Messages.getString("Menu.SetTime"));
        eventTable.setMenu(menu);

        Listener selectListener = new Listener()
        {
            public void handleEvent(Event event)
            {
                final MenuItem selectedItem = (MenuItem)event.widget;
                if(selectedItem == item)
                {
                    // Relies on rows and displayedValues being index-aligned; with no selection
                    // the index is -1 and nothing happens.
                    int index = eventTable.getSelectionIndex();
                    if(index < 0)
                        return;
                    DataItem selectedData = displayedValues.get(index);
                    EventEntry entry = selectedData.getEntry();    
                    String noContextCaptionID = entry.getCaptionID();
                    if(contextID != null)
                    {
                        // Inside a context, the caption key gets a "nocontext" field and the
                        // context ID as a parameter before it goes to the clock.
                        noContextCaptionID = Messages.appendKeyField(noContextCaptionID,
                            "nocontext"); // NON-NLS
                        noContextCaptionID = Messages.appendParameter(noContextCaptionID, contextID);
                    }
                    // Hands the clock the key, the event's date value and the entry's element;
                    // only when it reports true does the table scroll back to its first row.
                    if(GSkyDigest.getApplicationClock().setModeEvent(
                        noContextCaptionID, selectedData.getDate().getValue(),
                        entry.getElement(), false))
                    {
                        eventTable.setTopIndex(0);
                    }
                }
            }
        };
        item.addListener(SWT.Selection, selectListener);
    }

    /**
     * Records how the localized text maps to its ID before adding the text, and selects the new
     * item when its ID equals the default.
     */
    private void addItemToCombo(String newItemID, String defaultItemID)
    {
        String newItem = Messages.getString(newItemID);
        // If two IDs localize to the same text, the later put replaces the earlier one, so the
        // combo text then maps to the later ID.
        allFilterTexts.put(newItem, newItemID);
        filterCombo.add(newItem);
        if(newItemID.equals(defaultItemID))
            filterCombo.select(filterCombo.getItemCount() - 1);
    }

    /**
     * Builds a grass over only the entries the current filter lets through, for the current
     * direction, starting at time.
     */
    private EventGrass newGrass(DateValue time)
    {
        final List<EventEntry> filteredEntries = new ArrayList<EventEntry>();

        for(EventEntry entry : entries)
            if(!eventIsFilteredOut(entry))
                filteredEntries.add(entry);

        return new EventGrass(data, filteredEntries, direction.get(), time);
    }

    /**
     * An entry stays in when no filter is active, when its groups contain the filter ID, or when
     * its caption ID equals the filter ID.
     */
    private boolean eventIsFilteredOut(EventEntry entry)
    {
        String currentFilterTextID = filterTextID.get();
        if(currentFilterTextID == null ||
            currentFilterTextID.length() == 0 ||
            currentFilterTextID.equals(ALL_EVENTS))
            return false;
        // For example, with filter "g1", an entry in groups {g1, g2} stays in, and an entry with
        // no groups stays in only if its caption ID is "g1".
        return (entry.getGroups() == null || !entry.getGroups().contains(currentFilterTextID))
            && !entry.getCaptionID().equals(currentFilterTextID);
    }

    public Composite getComposite()
    {
        return main;
    }

    /**
     * Pulls the next item from displayedGrass in a calculation job, appends it to displayedValues
     * and returns it; it returns null when there is no grass, when the grass is exhausted, or when
     * the job hit a ModelException.
     */
    private DataItem extendDataByOne()
    {
        if(displayedGrass == null)
            return null;

        // A one-element array lets the anonymous Runnable hand its item back, since Java lets it
        // capture only effectively final locals.
        final DataItem[] newDisplayedItem = new DataItem[1];

        GSkyDigest.sendCalculationJob(new Runnable()
        {
            public void run()
            {
                try
                {
                    if(displayedGrass.hasNextItem())
                        newDisplayedItem[0] = displayedGrass.getNextItem();
                }
                catch(ModelException e)
                {
                    GSkyDigest.handleError(e);
                }
            }
            @Override
            public String toString()
            {
                return "EventTableController - extendDataByOne";
            }
        });

        // The array is read as soon as sendCalculationJob returns; a null there leaves
        // displayedValues unchanged.
        if(newDisplayedItem[0] == null)
            return null;

        displayedValues.add(newDisplayedItem[0]);
        return newDisplayedItem[0];
    }

    public void setDataProvider(DataProvider newProvider)
    {
        // With the grass dropped, extendDataByOne returns null until updateUI builds a new one.
        // The rows go with the values, so that row i keeps showing displayedValues.get(i).
        displayedValues.clear();
        if(!eventTable.isDisposed())
            eventTable.removeAll();
        displayedGrass = null;
        data = newProvider;
    }

    /**
     * Builds a grass for time from the filtered entries and, in a calculation job, advances it by
     * up to AHEAD_COUNT items; neither the grass nor those items are stored in any field.
     */
    public void updateData(final DateValue time)
    {
        final EventGrass newGrass = newGrass(time);

        GSkyDigest.sendCalculationJob(new Runnable()
        {
            public void run()
            {
                try
                {
                    for(int i = 0; i < AHEAD_COUNT; i++)
                        if(!newGrass.hasNextItem())
                            break;
                        else
                            newGrass.getNextItem();
                }
                catch(ModelException e)
                {
                    GSkyDigest.handleError(e);
                }
            }
            @Override
            public String toString()
            {
                return "EventTableController - new displayed values in updateData";
            }
        });
    }

    /**
     * Returns quietly when the table or its display is already disposed, so calls arriving after
     * the widget is closed do nothing.
     */
    public void updateUI(final DateValue time)
    {
        if(eventTable.isDisposed())
            return;

        final Display display = eventTable.getDisplay();
        if(display.isDisposed())
            return;

        // syncExec runs the merge on the display's UI thread and blocks the caller until it
        // finishes, so the table is updated when updateUI returns.
        display.syncExec(new Runnable()
        {
            public void run()
            {
                // The widget may have been disposed in the meantime, e.g. by another listener
                // closing the parent.
                if(eventTable.isDisposed())
                    return;
    
                // Must run before currentTime is overwritten, because newDisplayedValues reads
                // currentTime as the previous start date when deciding whether to reuse the shown
                // values.
                final List<DataItem> newDisplayedValues = newDisplayedValues(time);
                currentTime = time;
 
                int newPos = 0;
                int displayedPos = 0;
                // Merge the new values into the displayed ones: remove items that are gone,
                // insert items that are new, keep the ones present in both.
                while(true)
                {
                    DataItem newItem =
                        newDisplayedValues.size() > newPos ? newDisplayedValues.get(newPos) : null;
                    DataItem displayedItem =
                        displayedValues.size() > displayedPos ? displayedValues.get(displayedPos) : null;
    
                    if(newItem == null && displayedItem == null)
                        break;
    
                    // Both lists are in DataItem order, so one pass works like a merge. A null on
                    // either side forces the choice: leftover shown items get removed and leftover
                    // new items get inserted.
                    int comparison;
                    if(newItem == null)
                        comparison = -1;
                    else
                    if(displayedItem == null)
                        comparison = 1;
                    else
                        comparison = displayedItem.compareTo(newItem);
    
                    // A negative result means the shown item sorts before the next new one, or no new
                    // items are left. displayedPos stays put because the removal shifts the next
                    // shown item into it.
                    if(comparison < 0)
                    {
                        // The displayed item is no longer present: remove it and compare again at the same position.
                        eventTable.remove(displayedPos);
                        displayedValues.remove(displayedPos);
                    }
                    else
                    if(comparison > 0)
                    {
                        // A new item that sorts before the shown one is inserted at displayedPos
                        // in both the table and the list, and both positions move past it. For
                        // example, shown [A@1, B@2] and new [B@2, C@3] remove A, keep B and insert
                        // C, leaving [B@2, C@3].
                        TableItem item = new TableItem(eventTable, SWT.NONE, displayedPos);
                        setupTableItem(item, newItem);
                        displayedValues.add(displayedPos, newItem);
                        displayedPos++;
                        newPos++;
                    }
                    else
                    {
                        // Equal items stay as they are, so their rows are not rebuilt.
                        displayedPos++;
                        newPos++;
                    }
                }
            }
        });
    }

    /**
     * Returns up to AHEAD_COUNT items from newStartDate onward, reusing the shown values and
     * displayedGrass when the new start falls within the shown range, and otherwise building a new
     * grass. It returns whatever result holds when sendCalculationJob returns, which is empty or
     * partial after a ModelException.
     */
    private List<DataItem> newDisplayedValues(final DateValue newStartDate)
    {
        final List<DataItem> result = new ArrayList<DataItem>();

        GSkyDigest.sendCalculationJob(new Runnable()
        {
            public void run()
            {
                try
                {
                    final DateValue currentStartDate = currentTime;
                    final List<DataItem> currentDisplayedValues = displayedValues;
                    // Each date comparison below is multiplied by dir, so the sign of the product,
                    // not of compareTo alone, decides order along the current direction.
                    final int dir = direction.get().intValue();

                    // Collects up to AHEAD_COUNT items, reusing the displayed ones where possible.

                    // See if we can reuse the old calculation for our new request.
					if(currentTime != null &&
                        displayedValues != null &&
						// We have to be in the range that's shown.
                        displayedValues.size() != 0 &&
						newStartDate.compareTo(currentDisplayedValues.get(currentDisplayedValues.size() - 1).date.getValue()) * dir <= 0
					)
                    {
                        // See if the old stuff is fully contained.
						if(newStartDate.compareTo(currentStartDate) * dir < 0)
                        {
                            // We have a new startDate, and need to go back to compile
							//   AHEAD_COUNT elements, or until the start value is reached.

                            final EventGrass newGrass = newGrass(newStartDate);
                            // New start before the old one: a new grass is read from newStartDate
                            // until it meets the first shown item, after which the shown values
                            // are appended whole.
                            while(true)
                            {
                                // Stop when:
                                //   1. the grass cannot supply any more elements.
								//   2. we reach the first displayed item; then the old values are reused.
								//   3. AHEAD_COUNT elements are collected.

                                if(!newGrass.hasNextItem())
                                    break;

                                DataItem newItem = newGrass.getNextItem();
								// Uses DataItem.equals, so a match needs the same date and the
								// same entry; category and value are not compared.
								if(currentDisplayedValues.size() > 0 &&
									newItem.equals(currentDisplayedValues.get(0)))
                                {
									// This path leaves displayedGrass as it is, so later extension
									// continues from the existing grass.
									result.addAll(currentDisplayedValues);
									break;
                                }
								else
									result.add(newItem);

                                if(result.size() >= AHEAD_COUNT)
                                {
									// Once AHEAD_COUNT new items are collected before any shown
									// item is met, the new grass replaces displayedGrass and the
									// shown values are left out of the result.
									displayedGrass = newGrass;
                                    break;
                                }
                            }
                        }
                        else
                        {
							// We keep currentStartDate.

							// As long as the date is before newStartDate, advance index
							int idx = 0;
                            // Skips the shown items that lie before newStartDate. With dir
                            // positive, shown dates 10, 12, 15 and a start of 11 stop at idx 1 and
                            // keep 12 and 15. The loop stays within bounds because reuse requires
                            // newStartDate not to lie beyond the last shown date.
                            while(currentDisplayedValues.get(idx).date.getValue().compareTo(newStartDate) * dir < 0)
								idx++;

                            // The kept items are then topped up from displayedGrass until the
                            // batch holds AHEAD_COUNT items or the grass runs out.
                            result.addAll(currentDisplayedValues.subList(idx, currentDisplayedValues.size()));

                            // Continue with displayedGrass
							while(result.size() < AHEAD_COUNT)
                            {
                                if(!displayedGrass.hasNextItem())
                                    break;
                                DataItem newItem = displayedGrass.getNextItem();
                                result.add(newItem);
                            }
                        }
                    }
                    else
                    {
                        // No reuse is possible when nothing is shown yet, when there is no
                        // previous time, or when the start lies past the last shown item, so a new
                        // grass supplies the batch.
                        final EventGrass newGrass = newGrass(newStartDate);

                        while(result.size() < AHEAD_COUNT && newGrass.hasNextItem())
                        {
                            DataItem newItem = newGrass.getNextItem();
                            result.add(newItem);
                        }

						// The new grass becomes displayedGrass even when it ran out early, so the
						// paint listener extends from where this batch stopped.
						displayedGrass = newGrass;
                    }
                }
                catch(ModelException e)
                {
                    GSkyDigest.handleError(e);
                }
            }
            @Override
            public String toString()
            {
                return "EventTableController - new displayed values";
            }
        });
        return result;
    }

    /**
     * The caption key gets the category as a key field when the item has one, matching the keys
     * used to measure column 0; the value cell stays empty when the item has no value.
     */
    private void setupTableItem(TableItem tableItem, DataItem dataItem)
    {
        if(dataItem.getIconURL() != null)
            tableItem.setImage(0, SWTUtils.getImage(dataItem.getIconURL()));
        String captionID = dataItem.getCaptionID();
        if(dataItem.getCategoryID() != null)
            captionID = Messages.appendKeyField(captionID, dataItem.getCategoryID());
        String caption = Messages.getString(captionID);
        tableItem.setText(0, caption);
        tableItem.setText(1, dataItem.date.toString());
        if(dataItem.value != null)
            tableItem.setText(2, dataItem.value.toString());
    }

    /**
     * One event occurrence: the catalog entry, its formatted date, an optional formatted value and
     * an optional category.
     */
    static class DataItem implements Comparable<DataItem>
    {
        private EventEntry entry;
        private FormattedValue<DateValue> date;
        private FormattedValue<? extends Numeric> value;
        private String categoryID;

        public DataItem(final EventEntry entry, final FormattedValue<DateValue> date,
            final FormattedValue<? extends Numeric> value, final String categoryID)
        {
            this.entry = entry;
            this.date = date;
            this.value = value;
            this.categoryID = categoryID;
        }

        public EventEntry getEntry()
        {
            return entry;
        }

        public String getCaptionID()
        {
            return entry.getCaptionID();
        }

        public String getIconURL()
        {
            return entry.getIconURL();
        }

        public FormattedValue<DateValue> getDate()
        {
            return date;
        }

        public FormattedValue<? extends Numeric> getValue()
        {
            return value;
        }

        public String getCategoryID()
        {
            return categoryID;
        }

        /**
         * Hashes the same two fields that equals compares, date and entry, so equal items share a
         * hash code.
         */
        @Override
        public int hashCode()
        {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + ((date == null) ? 0 : date.hashCode());
            result = PRIME * result + ((entry == null) ? 0 : entry.hashCode());
            return result;
        }

        /**
         * Two items are equal when both their dates and their entries are equal or both null;
         * categoryID and value play no part.
         */
        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(obj == null)
                return false;
            if(getClass() != obj.getClass())
                return false;
            final DataItem other = (DataItem)obj;
            if(date == null)
            {
                if(other.date != null)
                    return false;
            }
            else if(!date.equals(other.date))
                return false;
            if(entry == null)
            {
                if(other.entry != null)
                    return false;
            }
            else if(!entry.equals(other.entry))
                return false;
            return true;
        }

        /**
         * Orders by date value, then by caption ID; this is the order the updateUI merge relies
         * on. Two items with the same date and caption ID compare as 0 even when their entries or
         * categories differ.
         */
        public int compareTo(DataItem other)
        {
            int result = date.getValue().compareTo(other.date.getValue());
            if(result == 0)
                result = getCaptionID().compareTo(other.getCaptionID());
            return result;
        }

        @Override
        public String toString()
        {
            // Caption ID and formatted date, as in "id: date".
            return getCaptionID() + ": " + date.toString();
        }
    }
}
