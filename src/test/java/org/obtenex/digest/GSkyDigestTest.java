/*
 * Starts the whole application on its own UI thread and checks, through its real SWT widgets,
 * panel values, the Sky table, stepping to the next event, the date picker, a place with polar
 * night and a tray notification. Helpers find widgets by type or text and run every widget access
 * on the display thread via syncExec. waitFor polls until the recalculated text appears. Tests run
 * in name order and share one program, so location and clock settings carry over from one test to
 * the next.
 */
package org.obtenex.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.obtenex.digest.config.Configuration;
import org.obtenex.digest.config.JavaPrefsConfigurationStore;
import org.obtenex.digest.config.ObserverLocation;
import org.obtenex.digest.element.FunctionElements;
import org.obtenex.digest.element.FunctionElements.ElementID;
import org.obtenex.digest.element.FunctionPointElement;
import org.obtenex.digest.element.FunctionPointElement.TimeMode;
import org.obtenex.digest.ui.datepicker.CDatepickerCombo;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Angle;
import org.obtenex.model.time.DateValue;

/**
 * Runs the program as its main method starts it (stored place Prague, UTC, US English) and drives
 * its window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GSkyDigestTest {
	/**
	 * Display of the UI thread, set once in startProgram; every widget call goes through it.
	 */
	private static Display display;

	@BeforeClass
	public static void startProgram() throws Exception {
		// Stored before main runs so that the program reads Prague from the user preferences at
		// start; this overwrites any location stored there.
		new Configuration(new JavaPrefsConfigurationStore()).setObserverLocation(new ObserverLocation(
				Angle.newFromDegrees(14.42), Angle.newFromDegrees(50.08), "Prague", "Czechia"));
		Thread uiThread = new Thread(() -> {
			try {
				GSkyDigest.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "ui");
		// Daemon, so the still running event loop does not keep the JVM alive after the tests.
		uiThread.setDaemon(true);
		uiThread.start();
		// Display.findDisplay gives null until main has created the display on that thread.
		waitFor(() -> Display.findDisplay(uiThread) != null);
		display = Display.findDisplay(uiThread);
		// Then waits for the model data and for a shell holding a tree, the main window; the shell
		// check runs on the UI thread.
		waitFor(() -> GSkyDigest.getSkyModelManager() != null && GSkyDigest.getSkyModelManager().getDataProvider() != null
				&& ui(() -> mainShell() != null));
	}

	@Test
	public void a_sunPanelShowsRiseTime() throws Exception {
		selectTime("2026-12-17T12:00:00Z");
		showPanel("Sun");
		// The time is followed by a day marker relative to the real today.
		waitFor(() -> value("Rise:").startsWith("6:55 AM"));
		// Only the rise is waited for; transit and set are checked directly after it.
		assertTrue(value("Transit:").startsWith("10:58 AM"));
		assertTrue(value("Set:").startsWith("3:00 PM"));
	}

	@Test
	public void b_skyPanelListsNextFullMoon() throws Exception {
		selectTime("2026-12-17T12:00:00Z");
		showPanel("Sky");
		// Scans the first table for the Full Moon row; only the date and hour are fixed, the
		// minutes are left open.
		waitFor(() -> ui(() -> {
			for (TableItem row : find(mainShell(), Table.class).get(0).getItems()) {
				if (row.getText(0).equals("Full Moon")) {
					return row.getText(1).startsWith("Dec 24, 2026 1:");
				}
			}
			return false;
		}));
	}

	@Test
	public void c_stepsForwardToNextRise() throws Exception {
		selectTime("2026-12-17T12:00:00Z");
		showPanel("Sun");
		waitFor(() -> value("Rise:").startsWith("6:55 AM"));
		// Menu item 0 of the value label is the set-time command; after it the panel shows a "Sun
		// rise:" caption.
		ui(() -> valueLabel("Rise:").getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
		waitFor(() -> ui(() -> valueLabel("Sun rise:") != null));
		double first = GSkyDigest.getApplicationClock().getCurrentClockEvent().getTime().toDouble();
		ui(() -> toolItem("Next: Sun rise").notifyListeners(SWT.Selection, new Event()));
		// Waits for a jump of more than half a day, so the first rise itself or a small shift
		// cannot pass.
		waitFor(() -> GSkyDigest.getApplicationClock().getCurrentClockEvent().getTime().toDouble() > first + 0.5);
		double next = GSkyDigest.getApplicationClock().getCurrentClockEvent().getTime().toDouble();
		// The next rise must come one day later within 2/1440 day, that is two minutes.
		assertEquals(1.0, next - first, 2.0 / 1440);
	}

	@Test
	public void d_selectedTimeMovesPanelAndRefusesOldDates() throws Exception {
		showPanel("Sun");
		// The fifth tool item is taken as the date-time mode switch; the test depends on that
		// position.
		ToolItem dateTimeMode = ui(() -> find(mainShell(), ToolBar.class).get(0).getItem(4));
		ui(() -> dateTimeMode.notifyListeners(SWT.Selection, new Event()));
		waitFor(() -> ui(() -> !find(mainShell(), CDatepickerCombo.class).isEmpty()));
		CDatepickerCombo picker = ui(() -> find(mainShell(), CDatepickerCombo.class).get(0));
		// proposeDate takes the same verify and selection path as a date the user picks.
		ui(() -> picker.proposeDate(Date.from(Instant.parse("2027-06-21T12:00:00Z"))));
		waitFor(() -> value("Rise:").startsWith("2:52 AM"));
		ui(() -> picker.proposeDate(Date.from(Instant.parse("1960-01-01T12:00:00Z"))));
		// The 1960 date must be refused, so the picker keeps the June selection.
		assertEquals(Date.from(Instant.parse("2027-06-21T12:00:00Z")), ui(() -> picker.getSelection()));
	}

	@Test
	public void e_polarNightLeavesRiseEmptyAndKeepsUpdating() throws Exception {
		selectTime("2026-12-17T12:00:00Z");
		showPanel("Sun");
		GSkyDigest.getConfiguration().setObserverLocation(new ObserverLocation(Angle.newFromDegrees(18.95),
				Angle.newFromDegrees(69.65), "Tromso", "Norway"));
		// The panel shows "-" for a rise that has no time.
		waitFor(() -> "-".equals(value("Rise:")));
		// "Set time" on a rise that has no time does nothing.
		ui(() -> valueLabel("Rise:").getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
		// A set after a rise that has no time has none either.
		FunctionPointElement.XDataElement setAfterRise = new FunctionPointElement(FunctionElements.getListElement(
				ElementID.SET, "Sun"), TimeMode.NEXT_AFTER_POINT, new FunctionPointElement(
				FunctionElements.getListElement(ElementID.RISE, "Sun"), TimeMode.TODAYS_FIRST)).getXDataElement();
		// A list because the lambda cannot assign a local; it gathers what the job computes.
		List<Object> setTime = new ArrayList<Object>();
		GSkyDigest.sendCalculationJob(() -> {
			try {
				setTime.add(setAfterRise.evaluate(GSkyDigest.getSkyModelManager().getDataProvider(),
						GSkyDigest.getApplicationClock().getCurrentClockEvent().getTime()).getValue());
			} catch (ModelException e) {
				throw new RuntimeException(e);
			}
		});
		// One null element means the job ran and the set had no value; an empty list would mean
		// nothing was added before this check.
		assertEquals(Collections.singletonList(null), setTime);
		selectTime("2027-02-20T12:00:00Z");
		// A later date with a real rise shows the panel still updates after the empty result.
		waitFor(() -> value("Rise:").startsWith("6:52 AM"));
	}

	@Test
	public void f_notificationAtSunRise() throws Exception {
		// A place on the equator where the Sun rises 20 s from now.
		double t = System.currentTimeMillis() / 86400000.0 + 2440587.5 + 20 / 86400.0;
		// Milliseconds become days and 20/86400 day adds the 20 s; d counts those days from a
		// fixed epoch for the series below.
		double d = t - 2451545.0;
		double g = Math.toRadians(357.529 + 0.98560028 * d);
		double lambda = Math.toRadians(280.459 + 0.98564736 * d + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double eps = Math.toRadians(23.439 - 0.00000036 * d);
		// Right ascension and declination of the Sun from its ecliptic longitude lambda and the
		// obliquity eps.
		double ra = Math.atan2(Math.cos(eps) * Math.sin(lambda), Math.cos(lambda));
		double dec = Math.asin(Math.sin(eps) * Math.sin(lambda));
		double gmst = Math.toRadians(280.46061837 + 360.98564736629 * d);
		// Hour angle at which the Sun sits 0.833° below the horizon; at latitude 0 the general
		// rise formula reduces to this form.
		double hourAngle = Math.acos(-Math.sin(Math.toRadians(0.833)) / Math.cos(dec));
		// At rise the local hour angle is minus hourAngle and equals gmst + longitude - ra, which
		// solves to this; IEEEremainder brings it into -180..180.
		double longitude = Math.IEEEremainder(Math.toDegrees(ra - hourAngle - gmst), 360);
		GSkyDigest.getConfiguration().setObserverLocation(new ObserverLocation(Angle.newFromDegrees(longitude),
				Angle.newFromDegrees(0), "Sunrise", "Equator"));
		waitFor(() -> ui(() -> {
			// Looks at the first tray item's balloon; a null tooltip counts as not yet shown.
			ToolTip balloon = display.getSystemTray().getItem(0).getToolTip();
			return balloon != null && balloon.getMessage().endsWith("Sun rise");
		}));
	}

	private static void selectTime(String instant) throws Exception {
		// Puts the clock into date-time mode at that instant and fails the test if the clock
		// refuses.
		assertTrue(GSkyDigest.getApplicationClock().setModeDateTime(new DateValue(Date.from(Instant.parse(instant))), false));
	}

	private static void showPanel(String name) throws Exception {
		ui(() -> {
			// Only the roots and their direct children are searched; a synthetic MouseDown 2 px
			// inside the item's bounds stands for the click.
			Tree tree = find(mainShell(), Tree.class).get(0);
			List<TreeItem> items = new ArrayList<TreeItem>();
			for (TreeItem group : tree.getItems()) {
				items.add(group);
				for (TreeItem item : group.getItems()) {
					items.add(item);
				}
			}
			// Every item with the name gets the event, not only the first.
			for (TreeItem item : items) {
				if (item.getText().equals(name)) {
					Rectangle bounds = item.getBounds();
					Event event = new Event();
					event.x = bounds.x + 2;
					event.y = bounds.y + 2;
					tree.notifyListeners(SWT.MouseDown, event);
				}
			}
			return null;
		});
	}

	/**
	 * The first shell with a tree is the main window; null before it exists, which the wait in
	 * startProgram relies on.
	 */
	private static Shell mainShell() {
		for (Shell shell : display.getShells()) {
			if (!find(shell, Tree.class).isEmpty()) {
				return shell;
			}
		}
		return null;
	}

	private static ToolItem toolItem(String toolTip) {
		for (ToolItem item : find(mainShell(), ToolBar.class).get(0).getItems()) {
			if (toolTip.equals(item.getToolTipText())) {
				return item;
			}
		}
		return null;
	}

	/** The value label beside the caption label with this text, in the panel shown. */
	private static Label valueLabel(String caption) {
		for (Label label : find(mainShell(), Label.class)) {
			if (caption.equals(label.getText()) && label.isVisible()) {
				// Relies on caption and value sharing a parent, with the value as its second
				// child; only visible captions count, so hidden panels with the same caption are
				// skipped.
				return (Label) label.getParent().getChildren()[1];
			}
		}
		return null;
	}

	private static String value(String caption) throws Exception {
		return ui(() -> {
			Label label = valueLabel(caption);
			// A missing label reads as empty text, so startsWith conditions in waitFor stay false
			// instead of throwing.
			return label == null ? "" : label.getText();
		});
	}

	/**
	 * Depth-first over all descendants; a matching Composite is also searched inside.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Composite) {
				result.addAll(find((Composite) child, type));
			}
		}
		return result;
	}

	private interface UiAction {
		void run() throws Exception;
	}

	private static void ui(UiAction action) throws Exception {
		// Adapts the void action to the Callable form by returning null.
		ui(() -> {
			action.run();
			return null;
		});
	}

	private static <T> T ui(Callable<T> call) throws Exception {
		List<Object> result = new ArrayList<Object>();
		// syncExec blocks until the UI thread has run the call; the result travels back in a list
		// because the lambda cannot assign a local, and checked exceptions are wrapped.
		display.syncExec(() -> {
			try {
				result.add(call.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T value = (T) result.get(0);
		return value;
	}

	/**
	 * Polls every 200 ms for up to 60 s; a null or false result keeps waiting, and an exception
	 * from the condition ends the wait at once.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!Boolean.TRUE.equals(condition.call())) {
			assertFalse("timed out", System.currentTimeMillis() > end);
			Thread.sleep(200);
		}
	}
}
