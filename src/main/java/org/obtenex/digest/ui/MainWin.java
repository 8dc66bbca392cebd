/*
 * Builds the application's main SWT window and its system-tray icon. The window holds a toolbar, a
 * tree of data panels, a view area for the selected panel, and a status bar showing the clock
 * caption and the observer location. Clicking a tree item replaces the view's content with that
 * panel, moves the panel's updatables into the shared Updater, and grows the window to fit.
 * Closing the window hides it in the tray unless Exit was chosen from the tray menu or there is no
 * tray. Callers construct it, call show(), block in run() until the shell is disposed, then call
 * dispose().
 */
package org.obtenex.digest.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.obtenex.digest.GSkyDigest;
import org.obtenex.digest.Messages;
import org.obtenex.digest.config.BooleanValue;
import org.obtenex.digest.config.BooleanValueListener;
import org.obtenex.digest.config.ObserverLocation;
import org.obtenex.digest.config.ObserverLocationListener;
import org.obtenex.digest.controller.LabelController;
import org.obtenex.digest.element.CurrentTimeElement;
import org.obtenex.digest.event.ClockEvent;
import org.obtenex.digest.event.ClockListener;
import org.obtenex.digest.event.Updater;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.model.ModelException;

public class MainWin {
	private static Log LOG = LogFactory.getLog(MainWin.class);

	private Display display;
	private Shell shell;
	
	/**
	 * Stays null when the platform has no system tray; the close listener and displayBalloon check
	 * for that case.
	 */
	private TrayItem item;
	private Image image;
	
	/**
	 * Set only by the tray menu's Exit item, so that the close listener lets the shell really
	 * close.
	 */
	private boolean shouldClose = false;

	/**
	 * The first entry is the panel shown at startup, so the list must not be empty.
	 */
	private List<DataPanel> panels;
	private DataPanel currentPanel;
	/**
	 * Filled by initTree and read by the tree's mouse-down listener to find the panel behind a
	 * clicked item.
	 */
	private Map<TreeItem,DataPanel> treeItems;
	private Updater updater;
	
	private Composite mainView;
	
	/**
	 * Largest shell size computed so far; starting at -1 makes the first Math.max take the
	 * computed size.
	 */
	private Point winDimensions = new Point(-1, -1);
	
	/**
	 * The order matters: initComponents creates mainView, which setCurrentPanel needs, so the
	 * first panel can only be shown after it.
	 */
	public MainWin(final Display display, final List<DataPanel> panels, final Updater updater) throws Exception {
		this.display = display;
		this.shell = new Shell(display);
		this.shell.setText("gSky Digest"); //$NON-NLS-1$
		this.shell.setImage(SWTUtils.getImage("img/gskydigest_icon_16.png")); //$NON-NLS-1$
		this.panels = panels;
		this.updater = updater;
		
		installTrayIcon();
		initComponents();

		setCurrentPanel(this.panels.get(0));
		
		shell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// unless exit was requested, hide the window to the tray instead of closing it; with no
				// tray to restore it from, the window closes
				if (shouldClose || item == null) {
					// Letting the close go ahead disposes the shell, which ends the loop in run().
					event.doit = true;
				} else {
					event.doit = false;
					shell.setMinimized(true);
					shell.setVisible(false);
					// The clock stays stopped while the window is hidden; a default selection on
					// the tray item brings the window back.
					GSkyDigest.getApplicationClock().stopClock();
				}
			}
		});
		
	}

	/**
	 * Packs the shell to its preferred size and puts it near the bottom-right of the client area;
	 * for a 1920x1080 area at 0,0 and a 400x300 window, it goes to (1490, 750).
	 */
	public void show() {
		shell.layout(true);
		shell.pack();
		
		Rectangle clientArea = display.getClientArea();
		Rectangle windowRect = shell.getBounds();
		
		// distance from the bottom-right corner of the client area
		int margin = 30;
		
		shell.setLocation(clientArea.x + clientArea.width - windowRect.width - margin, clientArea.y + clientArea.height - windowRect.height - margin);
		
		shell.open();
	}
	
	/**
	 * Shows the balloon on the tray item; without a system tray there is none to show. Each call
	 * replaces the tooltip on the tray item.
	 */
	public void displayBalloon(String text) {
		if (item == null) return;
		// A new balloon is built on every call rather than reusing the old one.
		final ToolTip tt = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
		tt.setText("gSky Digest");
		tt.setMessage(text);
		// The balloon replaced here is shown no more, so it goes.
		ToolTip replaced = item.getToolTip();
		item.setToolTip(tt);
		if (replaced != null) replaced.dispose();
		tt.setVisible(true);
	}
	
	/**
	 * Hides and disposes the tooltip currently attached to the tray item and detaches it; if none
	 * is attached, nothing happens.
	 */
	public void hideBalloon() {
		ToolTip tt = item.getToolTip();
		if (tt != null) {
			LOG.info("Trying to hide balloon."); //$NON-NLS-1$
			tt.setMessage("Trying to hide...");
			tt.setVisible(false);
			item.setToolTip(null);
			tt.dispose();
		}
	}
	
	private void installTrayIcon() {
		
		// Kept in a field so that dispose() can release it.
		image= SWTUtils.getImage("img/gskydigest_icon_16.png"); //$NON-NLS-1$
		final Tray tray = display.getSystemTray();
		if (tray == null) {
			LOG.warn("The system tray is not available"); //$NON-NLS-1$
		} else {
			// Only the Exit, About and notifications menu items and the default-selection listener
			// act; the Show, Hide and Selection listeners only log.
			item = new TrayItem(tray, SWT.NONE);
			item.setToolTipText("gSky Digest"); //$NON-NLS-1$
			item.addListener(SWT.Show, new Listener() {
				public void handleEvent(Event event) {
					LOG.debug("show"); //$NON-NLS-1$
				}
			});
			item.addListener(SWT.Hide, new Listener() {
				public void handleEvent(Event event) {
					LOG.debug("hide"); //$NON-NLS-1$
				}
			});
			item.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					LOG.debug("selection"); //$NON-NLS-1$
				}
			});
			// Brings the hidden window back from the tray and sets the clock's realtime mode to
			// false.
			item.addListener(SWT.DefaultSelection, new Listener() {
				public void handleEvent(Event event) {
					LOG.debug("default selection"); //$NON-NLS-1$

					GSkyDigest.getApplicationClock().setModeRealtime(false);
					
					shell.setMinimized(false);
					shell.setVisible(true);					
				}
			});
			
			final Menu menu = new Menu(shell, SWT.POP_UP);
			
			// The check item and the configuration are kept in step both ways: ticking it writes
			// the configuration, and configuration changes update the tick through the listener
			// below.
			final MenuItem notificationsItem = new MenuItem(menu, SWT.CHECK);
			notificationsItem.setText(Messages.getString("TrayMenu.Notifications"));
			notificationsItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					GSkyDigest.getConfiguration().setNotificationsEnabled(new BooleanValue(notificationsItem.getSelection()));
				}
			});
			GSkyDigest.getConfiguration().addNotificationsEnabledListener(new BooleanValueListener() {					
				public void booleanValueChanged(BooleanValue newBooleanValue) {
					notificationsItem.setSelection(newBooleanValue.getValue());
				}
			});
			// Starts the check item from the current configuration, since the listener only
			// reports later changes.
			notificationsItem.setSelection(GSkyDigest.getConfiguration().getNotificationsEnabled().getValue());
			final MenuItem aboutItem = new MenuItem(menu, SWT.PUSH);
			aboutItem.setText(Messages.getString("MainWin.About")); //$NON-NLS-1$
			aboutItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Display display = Display.getCurrent();
			        
			        AboutWindow about = new AboutWindow(display);
					about.show();
				}
			});
			new MenuItem(menu, SWT.SEPARATOR);
			final MenuItem exitItem = new MenuItem(menu, SWT.PUSH);
			exitItem.setText(Messages.getString("MainWin.Exit")); //$NON-NLS-1$
			exitItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					LOG.info("selection " + event.widget); //$NON-NLS-1$
					shouldClose = true;
					shell.close();
				}
			});
			// The popup menu is only shown when the tray item reports a menu request.
			item.addListener(SWT.MenuDetect, new Listener() {
				public void handleEvent(Event event) {
					menu.setVisible(true);
				}
			});
			item.setImage(image);
		}
	}
	
	/**
	 * Adds panels in repeated passes, each adding any panel whose parent is already in the tree,
	 * so a child may come before its parent in the list. For [C under B, B under A, A], pass one
	 * adds A, pass two B, pass three C, and pass four adds nothing, which ends the loop.
	 */
	private Tree initTree(Composite container) {
		Tree tree = new Tree(container, SWT.BORDER);
		this.treeItems = new HashMap<TreeItem, DataPanel>();
		
		Map<DataPanel, TreeItem> treePanels = new HashMap<DataPanel, TreeItem>();
		
		List<DataPanel> panelsCopy = new ArrayList<DataPanel>(panels);
		
		boolean added = true;
		
		// repeatedly add panels whose parent is already in the tree until no more can be added
		while (added) {
			added = false;
			for (Iterator<DataPanel> i = panelsCopy.iterator(); i.hasNext(); ) {
				DataPanel panel = i.next();
				DataPanel parent = panel.getParent();
				// Looking up a null parent in the HashMap simply yields null.
				TreeItem parentItem = treePanels.get(parent);
				
				if (parent == null || parentItem != null) {
					TreeItem item;
					
					if (parent == null) {
						item = new TreeItem(tree, SWT.NONE);
					} else {
						item = new TreeItem(parentItem, SWT.NONE);
					}
					
					item.setText(panel.getName());
					Image image = panel.getImage(display);
					if (image != null) {
						item.setImage(image);
					}
					
					
					treeItems.put(item, panel);
					treePanels.put(panel, item);
					
					i.remove();
					
					added = true;
				}
			}
			
		}
		
		// Anything left after the last productive pass has a parent that is not among the panels,
		// or lies in a parent cycle.
		if (panelsCopy.size() > 0) {
			throw new InternalError("There are tree elements that have no known parent.");
		}
		
		// Every item is expanded, so the whole hierarchy is visible from the start.
		for (TreeItem item : treeItems.keySet()) {
			item.setExpanded(true);
		}
		
		return tree;
	}
	
	/**
	 * Builds the layout: a toolbar strip, then a main panel holding a two-column center (tree and
	 * view) above a two-column status bar.
	 */
	private void initComponents() throws ModelException {
		GridLayout shellLayout = new GridLayout(1, false);
		
		shellLayout.horizontalSpacing = 0;
		shellLayout.verticalSpacing = 0;
		shellLayout.marginHeight = 0;
		shellLayout.marginWidth = 0;
		shell.setLayout(shellLayout);
		
		Composite barPanel = new Composite(shell, SWT.NONE);
		GridLayout barPanelLayout = new GridLayout(1, false);
		barPanelLayout.marginWidth = 0;
		barPanelLayout.marginHeight = 0;
		barPanelLayout.marginBottom = 0;
		barPanelLayout.marginTop = 5;
		barPanelLayout.marginLeft = 2;
		barPanelLayout.marginRight = 2;
		
		barPanel.setLayout(barPanelLayout);
		GridData barPanelData = new GridData(SWT.FILL, SWT.FILL, true, false);
		barPanel.setLayoutData(barPanelData);
		
		
		ToolBar bar = new AppToolBar(barPanel).getBar();
		GridData barData = new GridData(SWT.FILL, SWT.FILL, true, false);
		bar.setLayoutData(barData);
		
		
		Composite mainPanel = new Composite(shell, SWT.NONE);
		mainPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout mainPanelLayout = new GridLayout(1, false);
		mainPanel.setLayout(mainPanelLayout);
		
		
		
		Composite centerPanel = new Composite(mainPanel, SWT.NONE);
		centerPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridLayout centerPanelLayout = new GridLayout(2, false);
		centerPanelLayout.marginHeight = 0;
		centerPanelLayout.marginWidth = 0;
		centerPanel.setLayout(centerPanelLayout);
		
		Tree tree = initTree(centerPanel);
		
		// Width hint 115 and height hint 100, with minimums of 115 in both directions.
		GridData treeLayoutData = new GridData(115,100); 
		treeLayoutData.minimumHeight = 115; 
		treeLayoutData.minimumWidth = 115;
		treeLayoutData.grabExcessVerticalSpace = true; 
		treeLayoutData.grabExcessHorizontalSpace = true; 
		treeLayoutData.horizontalAlignment = GridData.FILL; 
		treeLayoutData.verticalAlignment = GridData.FILL; 		 
		
		
		
		tree.setLayoutData(treeLayoutData);
		
		mainView = new Composite(centerPanel, SWT.NONE);
		
		// Unlike the tree, the view does not grab extra horizontal space, so extra width goes to
		// the tree's column.
		mainView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		
		GridLayout mainViewLayout = new GridLayout(1, false);
		mainViewLayout.marginHeight = 0;
		mainViewLayout.marginWidth = 0;
		mainView.setLayout(mainViewLayout);
		
		Composite statusBar = new Composite(mainPanel, SWT.NONE);		
		statusBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout statusBarLayout = new GridLayout(2, false);
		statusBarLayout.marginHeight = 0;
		statusBarLayout.marginWidth = 0;
		statusBar.setLayout(statusBarLayout);
		
		// Registered with the updater so the time label keeps being refreshed.
		final LabelController timeController = new LabelController(statusBar, "MainWin.CurrentTime", new CurrentTimeElement(DataFormats.DATETIME_DEFAULT));

		timeController.getComposite().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		updater.addUpdatable(timeController);
		
		// The work is posted with asyncExec because widgets may only be touched on the UI thread.
		// Disposal is checked before posting and again inside the Runnable, since the widgets may
		// be disposed in between.
		GSkyDigest.getApplicationClock().addClockListener(new ClockListener() {
			
			public void timeChanged(final ClockEvent event) {
				final Label caption = timeController.getCaptionLabel();
				
							
				if (caption.isDisposed()) return;
				
				final Display display = caption.getDisplay();
				if (display.isDisposed()) return;
				
				// update the caption on the UI thread according to the clock mode
				Runnable command = new Runnable () {
					public void run() {
						if (!caption.isDisposed() && !statusBar.isDisposed()) {
							switch (event.getEventType()) {
								case REALTIME:
									// Which caption is shown depends on the clock event's type; an
									// EVENT caption is looked up by the event's own message key.
									caption.setText(Messages.getString("MainWin.CurrentTime") + ":"); //$NON-NLS-1$
									break;
								case DATETIME:
									caption.setText(Messages.getString("MainWin.SimulationTime") + ":"); //$NON-NLS-1$
									break;
								case EVENT:
									caption.setText(Messages.getString(event.getCaptionID()) + ":"); //$NON-NLS-1$
									break;
							}
							
							statusBar.layout(true);
						}
					}
				};
				
				display.asyncExec(command);
			} 
			
		});

		final Label locationLabel = new Label(statusBar, SWT.RIGHT);
		
		// Location changes are also posted to the UI thread; the lines below set the text for the
		// location held now.
		GSkyDigest.getConfiguration().addObserverLocationListener(new ObserverLocationListener() {			
			public void observerLocationChanged(final ObserverLocation newObserverLocation) {
				LOG.debug("MWl1");
				locationLabel.getDisplay().asyncExec(new Runnable() {					
					public void run() {
						LOG.debug("MWl2");
						locationLabel.setText(Messages.getString("MainWin.ObserverPosition") + ": " + newObserverLocation.getPlaceName() + ", " + newObserverLocation.getCountryName());
						locationLabel.setToolTipText(Messages.getString("MainWin.GeographicCoordinates") + ": " + newObserverLocation.getLatitudeString() + ", " + newObserverLocation.getLongitudeString());
						LOG.debug("MWl3");
					}
				});
				LOG.debug("MWl4");
			}
		});
		
		ObserverLocation ol = GSkyDigest.getConfiguration().getObserverLocation();

		locationLabel.setText(Messages.getString("MainWin.ObserverPosition") + ": " + ol.getPlaceName() + ", " + ol.getCountryName());
		locationLabel.setToolTipText(Messages.getString("MainWin.GeographicCoordinates") + ": " + ol.getLatitudeString() + ", " + ol.getLongitudeString());
		
		locationLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// getItem returns null for a click on empty tree space, and clicking the panel already
		// shown does nothing.
		tree.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				Point point = new Point(event.x, event.y);
				TreeItem item = tree.getItem(point);
				DataPanel panel = treeItems.get(item);
				if (item != null) {
					LOG.info("Mouse down: " + item); //$NON-NLS-1$
					
					if ((currentPanel == null) || !currentPanel.equals(panel)) {					
						setCurrentPanel(panel);
					}
				}
			}	
		});
		
	} 

	public DataPanel getCurrentPanel() {
		return currentPanel;
	}
	
	/**
	 * Disposes whatever the view holds, drops the old panel's updatables from the updater, lets
	 * the new panel build its composite in the view, then resizes the shell. The new panel's
	 * updatables are registered only after its widgets exist.
	 */
	public void setCurrentPanel(DataPanel panel) {
		if (mainView.isDisposed()) return;
		
		Control[] controls = mainView.getChildren();
		for (int i=0; i < controls.length; i++) {
			if (!controls[i].isDisposed()) controls[i].dispose();
		}
		
		if (currentPanel != null) {
			updater.removeUpdatables(currentPanel.getUpdatables());
		}
		currentPanel = panel;
		
		Composite newPanelComposite = panel.createPanel(mainView);
		newPanelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		mainView.layout(true);
		// the window only grows, never shrinks, when switching panels
		Point newDims = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		winDimensions.x = Math.max(winDimensions.x, newDims.x);
		winDimensions.y = Math.max(winDimensions.y, newDims.y);
		
		Rectangle newBounds = computeNewBounds(shell.getBounds(), winDimensions, shell.getDisplay().getClientArea());
		
		LOG.info("NewDims = " + newDims);
		shell.setBounds(newBounds);
		
		updater.addUpdatables(panel.getUpdatables());
	}
	
	public void refreshModelBindings() throws ModelException {
		for (DataPanel panel : panels) {
			panel.refreshModelBindings();
		}
	}
	
	
	// distributes the size change over the free space on both sides of the window
	private Rectangle computeNewBounds(final Rectangle oldBounds, final Point newSize, final Rectangle displayBounds) {
		int leftMargin = Math.max(0, oldBounds.x - displayBounds.x);
		int topMargin = Math.max(0, oldBounds.y - displayBounds.y);
		int rightMargin = Math.max(0, displayBounds.x + displayBounds.width - (oldBounds.x) - oldBounds.width);
		int bottomMargin = Math.max(0, (displayBounds.y + displayBounds.height - (oldBounds.y) - oldBounds.height));
		
		float horizontalRatio = 1 - (float) (newSize.x - oldBounds.width) / (leftMargin + rightMargin);
		float verticalRatio = 1 - (float) (newSize.y - oldBounds.height) / (topMargin + bottomMargin);
				
		int newX = Math.round(horizontalRatio * leftMargin) + displayBounds.x;
		int newY = Math.round(verticalRatio * topMargin) + displayBounds.y;
		
		return new Rectangle(newX, newY, newSize.x, newSize.y);
	}

	/**
	 * Blocks dispatching SWT events until the shell is disposed, which happens only when a close
	 * is allowed through.
	 */
	public void run() {
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}


	/**
	 * Meant to be called after run() returns; it frees the tray image and then the display.
	 */
	public void dispose() {
		image.dispose();
		display.dispose();
	}

	public Display getDisplay() {
		return display;
	}

}
