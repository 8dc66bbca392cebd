/*
 * Builds and runs a modal SWT dialog that edits two settings held by GSkyDigest's configuration:
 * the observer location and the notifications flag. The constructor reads both settings once and
 * builds every widget from them. show() then sizes, places and opens the shell, and waitForClose()
 * runs the event loop until the shell is disposed. The OK handler parses the location fields
 * through ObserverLocation.parse. On a parse error it returns to the location tab, focuses the
 * offending control, shows the message and keeps the dialog open; on success it writes both
 * settings back and closes. Cancel closes without writing anything.
 */
package org.obtenex.digest.ui;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.obtenex.digest.GSkyDigest;
import org.obtenex.digest.Messages;
import org.obtenex.digest.config.BooleanValue;
import org.obtenex.digest.config.ObserverLocation;

/**
 * Configuration dialog for the observer location and the notification
 * settings.
 */
public class ConfigurationWindow {

	private Shell dialog;
	/**
	 * Chooses where show() places the dialog: centred on the whole display when true, near the
	 * mouse cursor otherwise.
	 */
	private boolean standalone;
	/**
	 * Snapshot of the configured location taken at construction; when null, both coordinate fields
	 * start at a formatted zero, the direction combos have no selection and the name fields stay
	 * empty.
	 */
	private ObserverLocation currentLocation;
	/**
	 * Snapshot taken at construction; initComponents calls getValue() on it unconditionally, so it
	 * must not be null.
	 */
	private BooleanValue notificationsEnabled;

	/**
	 * Class constructor
	 */
	public ConfigurationWindow(Display display, boolean isStandalone) {
		super();
		standalone = isStandalone;
		// Both settings are read before initComponents runs, because the widgets take their
		// initial values from these fields.
		currentLocation = GSkyDigest.getConfiguration().getObserverLocation();
		notificationsEnabled = GSkyDigest.getConfiguration().getNotificationsEnabled();
		// Initialize the UI component
		initComponents(display);
	}

	public void show() {
		// The layout and pack must happen before any bounds are read, so that the placement below
		// uses the final packed size.
		dialog.layout(true);
		dialog.pack(true);
		// Compute the window location
		Display myDisplay = dialog.getDisplay();
		if (standalone) {
			Rectangle displayBounds = myDisplay.getBounds();
			Rectangle windowBounds = dialog.getBounds();
			// Centres on the full display bounds, not the client area; e.g. a 1920x1080 display
			// and a 400x300 window give location (760, 390).
			dialog.setLocation((displayBounds.width - windowBounds.width) / 2, (displayBounds.height - windowBounds.height) / 2);
		} else {
			Point pt = myDisplay.getCursorLocation();
			// The shell is first moved to the cursor so that getBounds below returns that position
			// together with the packed size.
			dialog.setLocation(pt.x, pt.y);
			Rectangle window = dialog.getBounds();
			Rectangle desktop = myDisplay.getClientArea();
			int margin = 50;
			// Pulls the window back so its right and bottom edges stay 50 pixels inside the client
			// area; e.g. client area 0,0,1920x1040, window 400x300, cursor at (1800, 1000) gives x
			// = min(1800, 1470) = 1470 and y = min(1000, 690) = 690.
			window.x = Math.min(window.x, desktop.x + desktop.width - window.width - margin);
			window.y = Math.min(window.y, desktop.y + desktop.height - window.height - margin);
			// The lower bounds are applied last, so when the window is larger than the client area
			// the 50-pixel top-left margin wins over the bottom-right one.
			window.x = Math.max(window.x, margin);
			window.y = Math.max(window.y, margin);
			dialog.setLocation(window.x, window.y);
		}
		// Ok, open the dialog
		dialog.open();
	}

	/**
	 * Wait for the window to be closed
	 */
	public void waitForClose() {
		// Standard SWT loop: dispatch pending events, sleep when none are queued, and return once
		// OK or Cancel has closed and so disposed the shell.
		while (!dialog.isDisposed()) {
			Display display = dialog.getDisplay();
			if (!display.readAndDispatch()) display.sleep();
		}
	}

	// ------------------------------------
	// User Interface Building
	// ------------------------------------

	/**
	 * @param display
	 *            a Display to be used for the top-level dialog window creation
	 */
	private void initComponents(Display display) {
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		dialog = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.TITLE);
		dialog.setText(Messages.getString("ConfigWin.Caption")); //$NON-NLS-1$
		// Main panel
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		dialog.setLayout(layout);
		// Logo image, occupying the 1st column
		Label logo = new Label(dialog, SWT.NONE);
		logo.setImage(SWTUtils.getImage("img/logo_x1.3.png")); //$NON-NLS-1$
		logo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The right-aligned component
		Composite rightPanel = new Composite(dialog, SWT.NONE);
		layout = new GridLayout(1, false); // one column, not equal widths
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 10;
		rightPanel.setLayout(layout);
		rightPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// The location's own number format, used to render the initial degree values in the
		// coordinate fields.
		NumberFormat numberFormat = ObserverLocation.getNumberFormat();

		// ------- Tab Folder
		CTabFolder tabFolder = new CTabFolder(rightPanel, SWT.BORDER);
		// ------------------------------------
		// Location Tab
		CTabItem locationTabItem = new CTabItem(tabFolder, SWT.NONE);
		locationTabItem.setText(Messages.getString("ConfigWin.Location.TabCaption")); //$NON-NLS-1$

		Composite locationPanel = new Composite(tabFolder, SWT.NONE);
		locationTabItem.setControl(locationPanel);

		layout = new GridLayout(1, false); // one column, not equal widths
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 10;
		locationPanel.setLayout(layout);
		locationPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Header
		Label locationHeader = new Label(locationPanel, SWT.NONE);
		locationHeader.setText(Messages.getString("ConfigWin.Location.Header")); //$NON-NLS-1$
		// Make the font bold
		locationHeader.setFont(new Font(locationHeader.getDisplay(), locationHeader.getFont().getFontData()[0].getName(), locationHeader.getFont().getFontData()[0]
				.getHeight(), SWT.BOLD));
		// This bold Font is created here rather than supplied by the system, so it has to be
		// disposed together with the label, or its OS handle would outlive the dialog.
		locationHeader.addListener(SWT.Dispose, event -> locationHeader.getFont().dispose());

		// Message
		Label inputHint = new Label(locationPanel, SWT.WRAP);
		GridData ihData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		ihData.widthHint = 300;
		ihData.minimumWidth = 100;
		inputHint.setLayoutData(ihData);
		// The key passed to Messages.getString carries the default locale's decimal separator
		// after a '|' character.
		inputHint.setText(Messages.getString("ConfigWin.Location.UserHint|" + (new DecimalFormatSymbols()).getDecimalSeparator())); //$NON-NLS-1$

		Composite inputPanel = new Composite(locationPanel, SWT.NONE);
		layout = new GridLayout(2, false); // two columns, not equal widths
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 5;
		inputPanel.setLayout(layout);
		inputPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Used only by the longitude field; the latitude field gets its own GridData further down.
		GridData textGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		textGridData.minimumWidth = 100;
		textGridData.widthHint = 100;
		// Longitude
		Label longitudeLabel = new Label(inputPanel, SWT.NONE);
		longitudeLabel.setText(Messages.getString("ConfigWin.Location.LongitudeLabel") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		longitudeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Longitude panel, to be fed to the grid
		Composite longitudePanel = new Composite(inputPanel, SWT.NONE);
		layout = new GridLayout(2, false); // two columns, not equal widths
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		longitudePanel.setLayout(layout);
		longitudePanel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		// Actual longitude controls
		final Text longitudeInput = new Text(longitudePanel, SWT.SINGLE | SWT.BORDER);
		longitudeInput.setLayoutData(textGridData);
		final Combo longitudeCombo = new Combo(longitudePanel, SWT.READ_ONLY);
		// The selection at construction uses indexOf on the location's direction string, so it
		// must match one of these items exactly; on no match indexOf returns -1 and the combo is
		// left without a selection.
		longitudeCombo.setItems(new String[] { "E", "W" }); //$NON-NLS-1$ //$NON-NLS-2$
		// Initialize values
		if (currentLocation != null) {
			// Only the absolute degrees are shown here, because the sign is carried by the E/W
			// combo.
			longitudeInput.setText(numberFormat.format(new Double(currentLocation.getAbsoluteLongitude().getDegrees())));
			longitudeCombo.select(longitudeCombo.indexOf(currentLocation.getLongitudeDirection()));
		} else
			longitudeInput.setText(numberFormat.format(0.0));
		// Preselecting the text lets typing replace the initial value instead of appending to it.
		longitudeInput.selectAll();

		// Latitude
		Label latitudeLabel = new Label(inputPanel, SWT.NONE);
		latitudeLabel.setText(Messages.getString("ConfigWin.Location.LatitudeLabel") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		latitudeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Latitude panel, to be fed to the grid
		Composite latitudePanel = new Composite(inputPanel, SWT.NONE);
		layout = new GridLayout(2, false); // two columns, not equal widths
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		latitudePanel.setLayout(layout);
		latitudePanel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		// Actual latitude controls
		final Text latitudeInput = new Text(latitudePanel, SWT.SINGLE | SWT.BORDER);
		// Each control needs a GridData of its own.
		GridData latitudeGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		latitudeGridData.minimumWidth = 100;
		latitudeGridData.widthHint = 100;
		latitudeInput.setLayoutData(latitudeGridData);
		final Combo latitudeCombo = new Combo(latitudePanel, SWT.READ_ONLY);
		latitudeCombo.setItems(new String[] { "N", "S" }); //$NON-NLS-1$ //$NON-NLS-2$
		// Initialize values
		if (currentLocation != null) {
			latitudeInput.setText(numberFormat.format(new Double(currentLocation.getAbsoluteLatitude().getDegrees())));
			latitudeCombo.select(latitudeCombo.indexOf(currentLocation.getLatitudeDirection()));
		} else
			latitudeInput.setText(numberFormat.format(0.0));
		latitudeInput.selectAll();

		// Country Name
		Label countryNameLabel = new Label(inputPanel, SWT.NONE);
		countryNameLabel.setText(Messages.getString("ConfigWin.Location.CountryNameLabel") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		countryNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		final Text countryNameInput = new Text(inputPanel, SWT.SINGLE | SWT.BORDER);
		// Name fields are left empty when no location is configured.
		if (currentLocation != null) countryNameInput.setText(currentLocation.getCountryName());
		countryNameInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Place Name
		Label placeNameLabel = new Label(inputPanel, SWT.NONE);
		placeNameLabel.setText(Messages.getString("ConfigWin.Location.PlaceNameLabel") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		placeNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		final Text placeNameInput = new Text(inputPanel, SWT.SINGLE | SWT.BORDER);
		if (currentLocation != null) placeNameInput.setText(currentLocation.getPlaceName());
		placeNameInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// ------------------------------------
		// Notifications Tab
		CTabItem notificationsTabItem = new CTabItem(tabFolder, SWT.NONE);
		notificationsTabItem.setText(Messages.getString("ConfigWin.Notifications.TabCaption")); //$NON-NLS-1$

		Composite notificationsPanel = new Composite(tabFolder, SWT.NONE);
		notificationsTabItem.setControl(notificationsPanel);

		layout = new GridLayout(1, false); // one column, not equal widths
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 10;
		notificationsPanel.setLayout(layout);
		notificationsPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Header
		Label notificationsHeader = new Label(notificationsPanel, SWT.NONE);
		notificationsHeader.setText(Messages.getString("ConfigWin.Notifications.Header")); //$NON-NLS-1$
		// Make the font bold
		notificationsHeader.setFont(new Font(notificationsHeader.getDisplay(), notificationsHeader.getFont().getFontData()[0].getName(), notificationsHeader
				.getFont().getFontData()[0].getHeight(), SWT.BOLD));
		notificationsHeader.addListener(SWT.Dispose, event -> notificationsHeader.getFont().dispose());

		// Message
		Label notificationsHint = new Label(notificationsPanel, SWT.WRAP);
		GridData nhData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		nhData.widthHint = 300;
		nhData.minimumWidth = 100;
		notificationsHint.setLayoutData(nhData);
		notificationsHint.setText(Messages.getString("ConfigWin.Notifications.UserHint")); //$NON-NLS-1$

		// notifications enabled button
		Button notificationsEnabledButton = new Button(notificationsPanel, SWT.CHECK);
		notificationsEnabledButton.setText(Messages.getString("ConfigWin.Notifications.NotificationsEnabled")); //$NON-NLS-1$
		// Starts from the configured flag; the new state is stored only if OK succeeds.
		notificationsEnabledButton.setSelection(notificationsEnabled.getValue());
		// Buttons
		Composite buttonPanel = new Composite(rightPanel, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 10;
		buttonPanel.setLayout(layout);
		// The button row is a child of the right panel, so it sits below the tab folder and is
		// right-aligned.
		buttonPanel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		// OK button
		Button okButton = new Button(buttonPanel, SWT.PUSH);
		String closeText = Messages.getString("General.Cancel"); //$NON-NLS-1$
		okButton.setText(Messages.getString("General.OK")); //$NON-NLS-1$
		GC gc = new GC(okButton);
		// Both buttons get the same width, twice the pixel extent of the Cancel caption measured
		// in the OK button's font; e.g. a 40-pixel caption gives 80-pixel buttons.
		int buttonWidth = 2 * gc.textExtent(closeText).x;
		// A GC holds an OS resource, so it is released as soon as the measurement is done.
		gc.dispose();
		GridData buttonLayoutData = new GridData(SWT.RIGHT, SWT.FILL, false, false);
		buttonLayoutData.minimumWidth = buttonWidth;
		buttonLayoutData.widthHint = buttonWidth;
		okButton.setLayoutData(buttonLayoutData);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Parse the current configuration
				ObserverLocation newOL = null;
				try {
					// Argument order is longitude text, longitude direction, latitude text,
					// latitude direction, place name, country name; parse reports the first bad
					// input through the field in its exception.
					newOL = ObserverLocation.parse(longitudeInput.getText(), longitudeCombo.getText(), latitudeInput.getText(), latitudeCombo.getText(), placeNameInput
							.getText(), countryNameInput.getText());
				} catch (ObserverLocation.ObserverLocationParseException e1) {
					// Focus the field for which an exception was generated
					tabFolder.setSelection(locationTabItem);
					// The location tab is selected first, because the error may arise while the
					// notifications tab is showing and the control to be focused would otherwise
					// be hidden.
					switch (e1.getField()) {
					case COUNTRY_NAME:
						countryNameInput.setFocus();
						break;
					case PLACE_NAME:
						placeNameInput.setFocus();
						break;
					case LATITUDE:
						latitudeInput.setFocus();
						break;
					case LATITUDE_DIRECTION:
						latitudeCombo.setFocus();
						break;
					case LONGITUDE:
						longitudeInput.setFocus();
						break;
					case LONGITUDE_DIRECTION:
						longitudeCombo.setFocus();
						break;
					}
					// Display the exception message to the user
					displayMessage(e1.getMessage());
					// Returning here keeps the dialog open and writes neither setting, so a
					// notifications change is not saved either.
					return;
				}
				// Reached only when parse threw nothing; a null result leaves the stored location
				// unchanged.
				if (newOL != null) GSkyDigest.getConfiguration().setObserverLocation(newOL);
				// The notifications flag is written only after the location input has been
				// accepted.
				GSkyDigest.getConfiguration().setNotificationsEnabled(new BooleanValue(notificationsEnabledButton.getSelection()));
				// Closing disposes the shell, which ends the waitForClose loop.
				dialog.close();
			}
		});
		// Pressing Enter in the dialog triggers OK and its validation.
		dialog.setDefaultButton(okButton);
		// Cancel button
		Button cancelButton = new Button(buttonPanel, SWT.PUSH);
		// Reuses the caption that was measured to size both buttons.
		cancelButton.setText(closeText);
		GridData cancelLayoutData = new GridData(SWT.RIGHT, SWT.FILL, false, false);
		cancelLayoutData.minimumWidth = buttonWidth;
		cancelLayoutData.widthHint = buttonWidth;
		cancelButton.setLayoutData(cancelLayoutData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Discards all edits: neither setting is written.
				dialog.close();
			}
		});
	}

	/**
	 * Shows an information box owned by the dialog; open() blocks until the user dismisses it,
	 * after which focus can return to the control chosen by the OK handler.
	 */
	void displayMessage(String text) {
		MessageBox box = new MessageBox(dialog, SWT.ICON_INFORMATION);
		box.setMessage(text);
		box.open();
	}

}
