/*
 * Starts the sky digest application and acts as the static hub that other classes use for shared
 * services. main first makes sure an observer location is configured. It then starts the
 * calculation thread, builds the model manager, clock, window and data panels, loads the standard
 * model data into the manager, registers Sun rise and set notifications, and hands control to the
 * SWT loop until the window closes. The send and post methods route Runnables to either the SWT
 * display thread or the calculation thread.
 */
package org.obtenex.digest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Display;
import org.obtenex.digest.config.Configuration;
import org.obtenex.digest.config.JavaPrefsConfigurationStore;
import org.obtenex.digest.config.ObserverLocation;
import org.obtenex.digest.controller.EventEntry;
import org.obtenex.digest.controller.NotificationAgent;
import org.obtenex.digest.data.SkyModelManager;
import org.obtenex.digest.element.FunctionElements;
import org.obtenex.digest.event.ApplicationClock;
import org.obtenex.digest.event.JobThread;
import org.obtenex.digest.event.Updater;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.digest.ui.ConfigurationWindow;
import org.obtenex.digest.ui.DataPanel;
import org.obtenex.digest.ui.InnerPlanetPanel;
import org.obtenex.digest.ui.MainWin;
import org.obtenex.digest.ui.MoonPanel;
import org.obtenex.digest.ui.OuterPlanetPanel;
import org.obtenex.digest.ui.SkyPanel;
import org.obtenex.digest.ui.SunPanel;
import org.obtenex.model.BodyNames;
import org.obtenex.model.SkyModelData;
import org.obtenex.model.SkyModelImpl;

/**
 * Main program which sets up the model and UI and runs the SWT event loop.
 * Jobs can be dispatched to the event thread or to the calculation thread.
 */
public class GSkyDigest {

    private static Log LOG = LogFactory.getLog(GSkyDigest.class);

    /** Frequency in ms for updating digest contents. */
    public static final int UPDATE_INTERVAL_MS = 5000;

    /**
     * Created during class initialization, so the thread that first loads this class becomes the
     * SWT event thread that sendEventJob compares against; main runs on that thread.
     */
    private static Display display = new Display();

    /**
     * Constructed here but only started in main, after an observer location is known.
     */
    private static JobThread calculationThread = new JobThread("calc thread");

    private static Configuration configuration = new Configuration(new JavaPrefsConfigurationStore());

    /**
     * Null until main assigns it, as is skyModelManager below; the getters return null if they are
     * called before that point.
     */
    private static ApplicationClock applicationClock;

    private static SkyModelManager skyModelManager;

    private static MainWin mainWin;

    /**
     * Code entry point.
     */
    public static void main(String[] args) throws Exception {
        LOG.debug("Program start");

        ObserverLocation ol = configuration.getObserverLocation();

        // A null location means none is configured yet, so the configuration window is shown and
        // main blocks in waitForClose until it is closed.
        if (ol == null) {
            ConfigurationWindow configWin = new ConfigurationWindow(display, true);
            configWin.show();
            configWin.waitForClose();
            ol = configuration.getObserverLocation();
            // If the configuration still has no location after the window closes, main returns
            // before the calculation thread is started, so nothing else is created.
            if (ol == null) {
                return; //quit
            }
        }

        //create and run the model and UI
        calculationThread.start();

        // The manager starts with no model; the loaded model is attached by setSkyModel only after
        // the window is shown, so the window appears before the data files are read.
        skyModelManager = new SkyModelManager(null);

        applicationClock = new ApplicationClock(skyModelManager);

        Updater updater = new Updater();
        mainWin = new MainWin(display, getDataPanels(), updater);
        LOG.debug("main window assembled");

        mainWin.show();
        LOG.debug("main window opened");

        // Reads all model data files synchronously on this thread, and any exception it throws
        // propagates out of main.
        SkyModelData smd = ModelData.getStandardModelData();
        LOG.debug("model read");

        SkyModelImpl model = new SkyModelImpl("Solar System Barycenter ICRF", smd);
        skyModelManager.setSkyModel(model);
        LOG.debug("model complete");

        List<EventEntry> notificationEvents = new ArrayList<EventEntry>();

        String bodyName = "Sun";

        // The first argument is a compound message key: the text after the separator becomes
        // parameter 1 for Messages, here the bundle name of the Sun. The rise and set entries
        // differ only in their key and element ID.
        notificationEvents.add(new EventEntry("EventNames.Rise.nocontext|" + BodyNames.bundleName(bodyName),
                FunctionElements.getListElement(FunctionElements.ElementID.RISE,
                        DataFormats.DATETIME_PLUSMINUS_HM,
                        null, bodyName), null, null, null));
        notificationEvents.add(new EventEntry("EventNames.Set.nocontext|" + BodyNames.bundleName(bodyName),
                FunctionElements.getListElement(FunctionElements.ElementID.SET,
                        DataFormats.DATETIME_PLUSMINUS_HM,
                        null, bodyName), null, null, null));

        new NotificationAgent(skyModelManager, mainWin, notificationEvents);

        applicationClock.setModeRealtime(false);

        //this gives control to the GUI
        mainWin.run();

        mainWin.dispose();
    }

    /**
     * Builds the panel list in display order. The second constructor argument is a parent panel,
     * which is null for the two top-level SkyPanel groups, so the Sun and Moon sit under the sky
     * panel and the seven planets sit under the planets panel. Each planet panel also takes the
     * model body name and a second icon path.
     */
    private static List<DataPanel> getDataPanels() {
        List<DataPanel> dataPanels = new ArrayList<DataPanel>();

        DataPanel skyPanel = new SkyPanel(Messages.getString("MainWin.Sky"), null, "img/symbol_sky2.png");
        dataPanels.add(skyPanel);

        dataPanels.add(new SunPanel(Messages.getString("BodyNames.Sun"), skyPanel, "img/symbol_sun.png"));
        dataPanels.add(new MoonPanel(Messages.getString("BodyNames.Moon"), skyPanel, "img/symbol_moon.png"));

        DataPanel planetsPanel = new SkyPanel(Messages.getString("MainWin.Planets"), null,
                "img/symbol_planets.png");
        dataPanels.add(planetsPanel);

        dataPanels.add(new InnerPlanetPanel(Messages.getString("BodyNames.Mercury"), planetsPanel,
                "img/symbol_mercury.png", "Mercury", "img/mercury_half_ico_32.png"));
        dataPanels.add(new InnerPlanetPanel(Messages.getString("BodyNames.Venus"), planetsPanel,
                "img/symbol_venus.png", "Venus", "img/venus_ico_32.png"));

        dataPanels.add(new OuterPlanetPanel(Messages.getString("BodyNames.Mars"), planetsPanel,
                "img/symbol_mars.png", "Mars", "img/mars-groot_ico_32.png"));
        dataPanels.add(new OuterPlanetPanel(Messages.getString("BodyNames.Jupiter"), planetsPanel,
                "img/symbol_jupiter.png", "Jupiter", "img/jupiter_ico2_32.png"));
        dataPanels.add(new OuterPlanetPanel(Messages.getString("BodyNames.Saturn"), planetsPanel,
                "img/symbol_saturn.png", "Saturn", "img/saturn_ico_32.png"));
        dataPanels.add(new OuterPlanetPanel(Messages.getString("BodyNames.Uranus"), planetsPanel,
                "img/symbol_uranus.png", "Uranus", "img/uranus_ico_32.png"));
        dataPanels.add(new OuterPlanetPanel(Messages.getString("BodyNames.Neptune"), planetsPanel,
                "img/symbol_neptune.png", "Neptune", "img/neptune_ico_32.png"));

        return dataPanels;
    }

    /**
     * If on the event thread, run it, otherwise send it to
     * the event thread (synchronously).
     * Use for UI updates.
     */
    public static void sendEventJob(Runnable event) {
        // Once the display is disposed no job can run, so the caller gets an
        // IllegalStateException. On the display thread the job runs inline; from any other thread,
        // syncExec queues it and blocks the caller until the event thread has run it.
        if (display.isDisposed()) {
            throw new IllegalStateException("Event thread not running");
        } else if (display.getThread().equals(Thread.currentThread())) {
            event.run();
        } else {
            display.syncExec(event);
        }
    }

    /**
     * Send it to the event thread (asynchronously).
     * Use for UI updates.
     */
    public static void postEventJob(Runnable event) {
        // Always queues through asyncExec, even when called on the event thread, so the job runs
        // later in the event loop and the caller returns at once.
        if (display.isDisposed()) {
            throw new IllegalStateException("Event thread not started");
        }
        display.asyncExec(event);
    }

    /**
     * Send it to the calculation thread (synchronously).
     */
    public static void sendCalculationJob(Runnable job) {
        // isAlive is false both before main starts the thread and after the thread has ended, so
        // jobs are rejected in either case.
        if (!calculationThread.isAlive()) {
            throw new IllegalStateException("Calculation thread not started");
        } else {
            calculationThread.syncExec(job);
        }
    }

    /**
     * Send it to the calculation thread (asynchronously).
     */
    public static void postCalculationJob(Runnable job) {
        // Same liveness check as sendCalculationJob, but asyncExec returns without waiting for the
        // job to run.
        if (!calculationThread.isAlive()) {
            throw new IllegalStateException("Calculation thread not started");
        } else {
            calculationThread.asyncExec(job);
        }
    }

    /**
     * @return the configuration
     */
    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * @return the skyModelManager
     */
    public static SkyModelManager getSkyModelManager() {
        return skyModelManager;
    }

    /**
     * @return the applicationClock
     */
    public static ApplicationClock getApplicationClock() {
        return applicationClock;
    }

    /**
     * Report an error by printing it and its stack trace.
     */
    public static void handleError(Exception e) {
        // Prints the exception text to standard output and then the stack trace to standard error.
        System.out.println(e.toString());
        e.printStackTrace();
    }
}
