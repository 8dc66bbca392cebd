/*
 * Builds the main toolbar: a settings button, an about button, then three radio items for the
 * clock modes (real time, chosen date, event), followed by extra items that change with the mode.
 * Clicking a mode item only asks the shared application clock to switch. The toolbar is rebuilt
 * when the clock reports the change through its listener, which runs on the UI thread via syncExec
 * and dispatches to setModeCurrent, setModeDateTime or setModeEventTime. Those methods compare the
 * new event with currentClockEvent to decide whether to dispose and recreate the extra items. A
 * listener on the sky model manager keeps the data provider field current, and the event-stepping
 * jobs use that field.
 */
package org.obtenex.digest.ui;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.obtenex.digest.GSkyDigest;
import org.obtenex.digest.Messages;
import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.data.DataProviderListener;
import org.obtenex.digest.event.ApplicationClock;
import org.obtenex.digest.event.ClockEvent;
import org.obtenex.digest.event.ClockListener;
import org.obtenex.digest.ui.datepicker.CDatepickerCombo;
import org.obtenex.digest.ui.datepicker.VerifyDateListener;
import org.obtenex.digest.value.FormattedSolution;
import org.obtenex.digest.value.FormattedSolutionsIterator;
import org.obtenex.model.DateOutOfRangeException;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.TimeInterval;

/**
 * Implements toolbar for the application
 */
public class AppToolBar {
    private ToolBar bar;
    /**
     * Current data provider, replaced whenever the sky model manager reports a change; the event
     * step jobs read it when they run.
     */
    private DataProvider dataProvider;
    // Extra tool bar items depend on current clock mode.
    private List<Widget> extraItems = new ArrayList<Widget>();
    /**
     * Date picker shown in DATETIME mode; cleanup sets it to null when another mode takes over.
     */
    private CDatepickerCombo dateControl;

    // Mode controls:
    ToolItem itemModeRealtime;
    ToolItem itemModeDateTime;
    ToolItem itemModeEventTime;
    /**
     * Last clock event the toolbar handled, or null before the first one; each setMode method
     * compares against it and then replaces it.
     */
    private ClockEvent currentClockEvent;

    /**
     * Creates application ToolBar object
     *
     * @param parent - the parent composite for the bar
     */
    public AppToolBar(Composite parent) {
        bar = new ToolBar(parent, SWT.FLAT);

        /*
           * Create toolbar items:
           */
        // Settings:
        ToolItem itemSettings = new ToolItem(bar, SWT.NONE);
        itemSettings.setImage(SWTUtils.getImage("img/toolbar/gnome-settings.png"));
        itemSettings.setToolTipText(Messages.getString("ToolBar.Configuration"));

        // About:
        ToolItem itemAbout = new ToolItem(bar, SWT.NONE);
        itemAbout.setImage(SWTUtils.getImage("img/toolbar/stock-about.png"));
        itemAbout.setToolTipText(Messages.getString("ToolBar.About"));

        // --- separator ---
        new ToolItem(bar, SWT.SEPARATOR);

        // Current mode:
        itemModeRealtime = new ToolItem(bar, SWT.RADIO);
        itemModeRealtime.setImage(SWTUtils.getImage("img/toolbar/stock_form-time-field.png"));
        itemModeRealtime.setToolTipText(Messages.getString("ToolBar.RealtimeMode"));
        // Real-time mode is the selection shown before any clock event arrives.
        itemModeRealtime.setSelection(true);

        // ModeDateTime:
        itemModeDateTime = new ToolItem(bar, SWT.RADIO);
        itemModeDateTime.setImage(SWTUtils.getImage("img/toolbar/stock_slide-reherse-timings.png"));
        itemModeDateTime.setToolTipText(Messages.getString("ToolBar.SelectedTimeMode"));

        // ModeEventTime:
        itemModeEventTime = new ToolItem(bar, SWT.RADIO);
        itemModeEventTime.setImage(SWTUtils.getImage("img/toolbar/weather-clear.png"));
        itemModeEventTime.setToolTipText(Messages.getString("ToolBar.EventTimeMode"));
        // Event mode cannot be started from this item; setModeEventTime enables it only while the
        // clock is in event mode, and the other modes disable it again.
        itemModeEventTime.setEnabled(false);

        bar.pack();

        // Add action listeners:
        itemModeRealtime.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The click only requests the switch; the clock listener rebuilds the toolbar
                // later. doit is cleared when the clock refuses.
                if (!GSkyDigest.getApplicationClock().setModeRealtime(false)) {
                    // Action not accepted. Revert the current state:
                    e.doit = false;
                }
            }
        });

        itemModeDateTime.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Starts the chosen-date mode at the time of the last clock event, or at the model
                // manager's current time if no event has arrived yet.
                if (!GSkyDigest.getApplicationClock().setModeDateTime(
                        currentClockEvent == null ? GSkyDigest.getSkyModelManager().getCurrentTime() : currentClockEvent.getTime(),
                        false)) {
                    // Action not accepted. Revert the current state; doit does not undo a radio
                    // selection, so the radio of the mode still running is selected again:
                    e.doit = false;
                    // Any running mode other than EVENT is treated as real time when picking the
                    // radio item to restore.
                    itemModeDateTime.setSelection(false);
                    (currentClockEvent != null && currentClockEvent.getEventType() == ApplicationClock.ClockMode.EVENT
                            ? itemModeEventTime : itemModeRealtime).setSelection(true);
                }
            }
        });

        itemAbout.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Display display = Display.getCurrent();
                // Builds a new dialog on every click; show() returns once the dialog is open.
                AboutWindow about = new AboutWindow(display);
                about.show();
            }
        });

        itemSettings.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Display display = Display.getCurrent();
                ConfigurationWindow configuration = new ConfigurationWindow(display, false);
                configuration.show();
                // Wait for close:
                configuration.waitForClose();
            }
        });

        // Initialize this object:

        GSkyDigest.getSkyModelManager().addDataProviderListener(new DataProviderListener() {
            public void dataProviderChanged(DataProvider newDataProvider) {
                // Only the field changes; the step handlers read it each time a job runs, so no
                // rebuild is needed.
                setDataProvider(newDataProvider);
            }
        });
        //and initialize:
        dataProvider = GSkyDigest.getSkyModelManager().getDataProvider();


        GSkyDigest.getApplicationClock().addClockListener(new ClockListener() {
            public void timeChanged(final ClockEvent event) {
                // The clock can fire after the toolbar's window is gone, and touching a disposed
                // bar would throw.
                if (bar.isDisposed()) {
                    // Too late to do anything:
                    return;
                }
                Display display = bar.getDisplay();
                if (display.isDisposed()) {
                    return;
                }
                // syncExec runs the update on the UI thread and blocks the clock's thread until it
                // finishes; the bar is checked again inside because it can be disposed in the
                // meantime.
                display.syncExec(
                        new Runnable() {
                            public void run() {
                                if (bar.isDisposed()) {
                                    // Too late to do anything:
                                    return;
                                }
                                // There is no default branch: an event of any other type leaves
                                // the toolbar unchanged.
                                switch (event.getEventType()) {
                                    case REALTIME:
                                        setModeCurrent(event);
                                        break;
                                    case DATETIME:
                                        setModeDateTime(event);
                                        break;
                                    case EVENT:
                                        setModeEventTime(event);
                                        break;
                                }
                            }
                        }
                );
            }
        });

    }


    /**
     * Returns underlying toolbar
     *
     * @return the toolbar widget
     */
    public ToolBar getBar() {
        return bar;
    }

    /**
     * Removes all mode specific extra items from the toolbar
     */
    private void cleanup() {
        // delete all extra items:
        for (Widget item : extraItems) {
            // Disposing each item removes it from the bar; without this, the items of every mode
            // change would pile up at the end of the bar.
            item.dispose();
        }
        extraItems.clear();
        // Drops the reference to the disposed picker so nothing uses it after the mode changes.
        dateControl = null;
    }


    /**
     * Called because another DataProvider is selected as the current one
     */
    private void setDataProvider(DataProvider newDataProvider) {
        dataProvider = newDataProvider;
    }

    /**
     * Refresh the toolbar for this mode
     */
    private void setModeCurrent(final ClockEvent newEvent) {
        // Any event that differs from the last one under equals resets the toolbar; a repeat of
        // the same event only replaces the stored reference.
        if (currentClockEvent == null || !currentClockEvent.equals(newEvent)) {
            // Switch to the new mode desired:
            cleanup();
            // Leaving event mode disables its item again.
            itemModeEventTime.setEnabled(false);
            // select the first mode:
            itemModeRealtime.setSelection(true);
            itemModeDateTime.setSelection(false);
            itemModeEventTime.setSelection(false);
        }
        currentClockEvent = newEvent;
    }

    /**
     * Refresh the toolbar for this mode
     */
    private void setModeDateTime(final ClockEvent newEvent) {
        // Is this a newly selected mode?
        if (currentClockEvent == null ||
                currentClockEvent.getEventType() != ApplicationClock.ClockMode.DATETIME) {
            // Add the controls for this mode:
            cleanup();
            // The items are rebuilt only when the previous event had another type, so the picker
            // survives successive DATETIME events and only its date is updated below.
            itemModeEventTime.setEnabled(false);
            // select the appropriate mode:
            itemModeRealtime.setSelection(false);
            itemModeDateTime.setSelection(true);
            itemModeEventTime.setSelection(false);

            // --- separator ---
            extraItems.add(new ToolItem(bar, SWT.SEPARATOR));
            // --- separator ---
            ToolItem sep = new ToolItem(bar, SWT.SEPARATOR);
            // This second separator hosts the date picker; the first one only adds spacing.
            extraItems.add(sep);
            // date/time controls:
            dateControl = new CDatepickerCombo(bar, 73);
            dateControl.layout(true);
            extraItems.add(dateControl);
            dateControl.pack();
            // The host separator takes the picker's packed width, so the bar reserves room for the
            // whole control.
            sep.setWidth(dateControl.getSize().x);
            sep.setControl(dateControl);

            dateControl.setToolTipText(Messages.getString("ToolBar.SelectedTime"));

            // Set event listeners for changes:
            VerifyDateListener vdl = new VerifyDateListener() {
                public boolean verifyDate(Date proposedDate) {
                    // is this a valid date for the application clock?
                    DateValue dv = new DateValue(proposedDate);
                    // The picker asks this before it accepts a date, so the control itself rejects
                    // any date the clock would refuse.
                    return GSkyDigest.getApplicationClock().isDateValid(dv);
                }
            };

            SelectionAdapter sa = new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Set new date+time for the application clock:
                    Date date = dateControl.getSelection();
                    DateValue newJD = new DateValue(date);
                    // The verify listener has already checked the date with isDateValid, so a
                    // refusal here means the clock's two checks disagree.
                    if (!GSkyDigest.getApplicationClock().setModeDateTime(newJD, false)) {
                        // The date was already verified, so a rejection is an internal error:
                        throw new InternalError("Date " + date + " not accepted by application clock.");
                    }
                }
            };

            dateControl.addVerifyDateListener(vdl);
            dateControl.addSelectionListener(sa);
        }

        // Update date picker to correspond to the current (new) date
        if (currentClockEvent == null || !currentClockEvent.equals(newEvent)) {
            // Runs only for a changed event; dateControl is not null here, because it was either
            // just built or kept from a previous DATETIME event, and cleanup runs only in the
            // other modes.
            Date date = newEvent.getTime().asDate();
            Date previousDate = dateControl.getSelection();
            // Skips a redundant update when the picker already shows the event's date, for example
            // right after the user picked that date in it.
            if (!previousDate.equals(date)) {
                dateControl.setSelection(date);
            }
        }
        currentClockEvent = newEvent;
    }

    /**
     * Refresh the toolbar for this mode
     */
    private void setModeEventTime(final ClockEvent newEvent) {
        // Is this a newly selected mode?
        if (currentClockEvent == null || !currentClockEvent.equals(newEvent)) {
            // Add the controls for this mode:
            cleanup();
            // Unlike setModeDateTime, any different event rebuilds these items, because their
            // tooltips include the caption of the event.
            itemModeEventTime.setEnabled(true);
            // select the appropriate mode:
            itemModeRealtime.setSelection(false);
            itemModeDateTime.setSelection(false);
            itemModeEventTime.setSelection(true);

            // --- separator ---
            extraItems.add(new ToolItem(bar, SWT.SEPARATOR));
            // Set appropriate tooltip for the controls:
            String eventCaption = Messages.getString(newEvent.getCaptionID());
            // Add the controls for this mode:
            ToolItem itemBackwards = new ToolItem(bar, SWT.NONE);
            itemBackwards.setImage(SWTUtils.getImage("img/toolbar/gtk-go-back.png"));
            itemBackwards.setToolTipText(Messages.getString("ToolBar.OneBackwards|" + eventCaption));
            extraItems.add(itemBackwards);
            ToolItem itemForwards = new ToolItem(bar, SWT.NONE);
            itemForwards.setImage(SWTUtils.getImage("img/toolbar/gtk-go-forward.png"));
            itemForwards.setToolTipText(Messages.getString("ToolBar.OneForwards|" + eventCaption));
            extraItems.add(itemForwards);

            itemBackwards.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Move one event backwards:
                    final FormattedSolution[] solution = new FormattedSolution[1];
                    // The search runs as a calculation job. Its result comes back through the
                    // one-element array because the inner Runnable can only capture final locals,
                    // and the array is read as soon as sendCalculationJob returns.
                    GSkyDigest.sendCalculationJob(new Runnable() {
                        public void run() {
                            try {
                                // Reads the field when the job runs, so the search starts from
                                // whatever event is current at that moment.
                                DateValue currentTime = currentClockEvent.getTime();
                                // Searches backward from just before the current time over a
                                // 60*60+60 interval; the infinitesimal offset keeps the current
                                // event out, and an event older than the window is not found.
                                FormattedSolutionsIterator it =
                                        currentClockEvent.getElement().getFunctionValuesIterator(
                                                dataProvider,
                                                currentTime.minus(TimeInterval.INFINITESIMAL),
                                                currentTime.minus(new TimeInterval(60.0 * 60 + 60)));
                                if (it.hasNext()) {
                                    // First previous element from the time scale ...
                                    solution[0] = it.next();
                                }
                            } catch (DateOutOfRangeException e1) {
                                // No value found.
                            } catch (ModelException e1) {
                                // Only model errors are reported; an out-of-range date leaves the
                                // array empty, so the clock does not move.
                                GSkyDigest.handleError(e1);
                            }
                        }
                    }
                    );

                    // With no result the clock is left as it is; otherwise it moves to the found
                    // date, keeping the same caption and element.
                    if (solution[0] != null) {
                        DateValue newDate = solution[0].getX().getValue();
                        GSkyDigest.getApplicationClock().setModeEvent(currentClockEvent.getCaptionID(),
                                newDate, currentClockEvent.getElement(), false);
                    }
                }
            });

            itemForwards.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Move one event forwards:
                    final FormattedSolution[] solution = new FormattedSolution[1];
                    GSkyDigest.sendCalculationJob(
                            new Runnable() {
                                public void run() {
                                    try {
                                        DateValue currentTime = currentClockEvent.getTime();
                                        // Mirror of the backward search: from just after the
                                        // current time, forward over the same 60*60+60 interval.
                                        FormattedSolutionsIterator it =
                                                currentClockEvent.getElement().getFunctionValuesIterator(
                                                        dataProvider,
                                                        currentTime.plus(TimeInterval.INFINITESIMAL),
                                                        currentTime.plus(new TimeInterval(60.0 * 60 + 60))
                                                );
                                        if (it.hasNext()) {
                                            // First next element from the time scale ...
                                            solution[0] = it.next();
                                        }
                                    } catch (DateOutOfRangeException e1) {
                                        // No value found.
                                    } catch (ModelException e1) {
                                        GSkyDigest.handleError(e1);
                                    }
                                }
                            }
                    );
                    // Same rule as the backward step: no result means no clock change.
                    if (solution[0] != null) {
                        DateValue newDate = solution[0].getX().getValue();
                        GSkyDigest.getApplicationClock().setModeEvent(currentClockEvent.getCaptionID(),
                                newDate, currentClockEvent.getElement(), false);
                    }
                }
            });
        }
        // Stored even when nothing was rebuilt, so later comparisons use the newest event.
        currentClockEvent = newEvent;
    }
}
