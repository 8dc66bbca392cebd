/*
 * Shows a balloon on the main window when the current time reaches the next event from a list of
 * event entries. A daemon timer calls checkEvents every five seconds, and each check hands the
 * work to a calculation job. The job peeks at the next item of an EventGrass that walks forwards
 * from the current time, and consumes and announces that item once its date is reached. The
 * EventGrass is rebuilt whenever the sky model manager reports a new data provider, and is dropped
 * when that provider is null.
 */
package org.obtenex.digest.controller;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Display;
import org.obtenex.digest.GSkyDigest;
import org.obtenex.digest.Messages;
import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.data.DataProviderListener;
import org.obtenex.digest.data.SkyModelManager;
import org.obtenex.digest.ui.MainWin;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;

public class NotificationAgent {
	private static Log LOG = LogFactory.getLog(NotificationAgent.class);
	private SkyModelManager smm;
	private MainWin mainWin;
	private List<EventEntry> entries;
	private DataProvider data;
	private EventGrass grass;
	
	private Timer timer = null;
	
	public NotificationAgent(SkyModelManager smm, MainWin mainWin, List<EventEntry> entries) {
		this.smm = smm;
		this.mainWin = mainWin;
		this.entries = entries;
		
		smm.addDataProviderListener(new DataProviderListener() {
			public void dataProviderChanged(DataProvider newDataProvider) {
				setupDataProvider(newDataProvider);
			}
		});
		// Sets up the current provider straight away, so checks can start without waiting for a
		// change.
		setupDataProvider(smm.getDataProvider());
		// Timer(true) runs as a daemon thread, so it does not keep the JVM alive; the first check
		// runs at once, then every 5000 ms.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkEvents();
			}
		}, 0, 5000);
	}	
	
	private void setupDataProvider(DataProvider newDataProvider) {
		data = newDataProvider;
		// Cleared first, so a null provider leaves no grass and checkEvents returns early.
		grass = null;
		if (data != null) {
			grass = new EventGrass(data, entries, EventGrass.Direction.FORWARDS, smm.getCurrentTime());
		}
	}
	private void checkEvents() {
		// A new data provider may replace grass on another thread, so the job keeps the one checked here.
		final EventGrass checkedGrass = grass;
		if (checkedGrass == null) {
			return;
		}
		boolean notificationsEnabled = GSkyDigest.getConfiguration().getNotificationsEnabled().getValue();
		if (! notificationsEnabled) {
			return;
		}
		GSkyDigest.sendCalculationJob(new Runnable() {

			public void run() {
				try {
					DateValue currentTime = smm.getCurrentTime();
					final EventTableController.DataItem item = checkedGrass.peekNextItem();
					// At most one event is announced per tick; if several are already due, the
					// rest follow on later ticks, five seconds apart.
					if (currentTime.compareTo(item.getDate().getValue()) >= 0) {
						checkedGrass.getNextItem();
						displayBalloon(item.getDate() + " - " + Messages.getString(item.getCaptionID()));
					}
				}
				catch (ModelException e) {
					GSkyDigest.handleError(e);
				}
			}
			
			public String toString() {
				return "NotificationAgent - checking events";
			}
		});
		
		
	}

	private void displayBalloon(final String text) {
		LOG.info("Displaying notification: " + text);
		Display display = Display.getDefault();
		if (display != null) {
			// asyncExec runs the balloon on the UI thread without blocking the calling job.
			display.asyncExec(new Runnable() {
				public void run() {
					mainWin.displayBalloon(text);
				}
			});
		}
	}

}
