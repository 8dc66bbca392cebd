package org.obtenex.digest.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.obtenex.digest.Messages;

/**
 * Implements simple and ugly window showing (information about) "About"
 * the program.
 */
public class AboutWindow {
    /**
     * Shell that owns every widget of the dialog; initComponents creates it and the Close button
     * closes it.
     */
    private Shell dialog;

    public AboutWindow(Display display) {
        initComponents(display);
    }

    /**
     * Packing first gives the final size, which the position clamping below needs; open() then
     * shows the shell and returns without waiting for it to close.
     */
    public void show() {
        dialog.layout(true);
        dialog.pack();
        // Keep the dialog window inside the display client area.
        // Trying to keep it at least partially visible...
        Rectangle r = dialog.getBounds();
        Rectangle maxR = dialog.getDisplay().getClientArea();
        int margin = 50;
        // The right and bottom edges are pulled in first: with a 1920x1080 client area at 0,0, a
        // 400x300 dialog at 1800,1000 moves to x = min(1800, 1920-400-50) = 1470 and y = min(1000,
        // 1080-300-50) = 730.
        r.x = Math.min(r.x, maxR.x + maxR.width - r.width - margin);
        r.y = Math.min(r.y, maxR.y + maxR.height - r.height - margin);
        // The lower bound is applied last, so a dialog larger than the client area keeps its left
        // and top edges at 50 and lets the right and bottom edges go off screen.
        r.x = Math.max(r.x, margin);
        r.y = Math.max(r.y, margin);
        dialog.setLocation(r.x, r.y);
        dialog.open();
    }

    private void initComponents(Display display) {
        // APPLICATION_MODAL blocks input to the program's other windows while the dialog is open.
        dialog = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        // Set window location to closest to current cursor location:
        Point pt = display.getCursorLocation();
        // This is only a starting point; show() moves the shell back if the packed dialog would
        // leave the client area.
        dialog.setLocation(pt.x, pt.y);
        dialog.setText(Messages.getString("AboutWin.Caption"));

        // Two columns: the logo and the right panel.
        GridLayout dialogLayout = new GridLayout(2, false);
        dialogLayout.horizontalSpacing = 10;
        dialogLayout.verticalSpacing = 10;
        dialogLayout.marginHeight = 5;
        dialogLayout.marginWidth = 5;
        dialog.setLayout(dialogLayout);

        // Picture (the logo):
        Label logo = new Label(dialog, SWT.NONE);
        logo.setImage(SWTUtils.getImage("img/logo_x1.3.png"));
        logo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        // The right panel (text area):
        Composite rightPanel = new Composite(dialog, SWT.NONE);
        GridLayout rightPanelLayout = new GridLayout(1, false);
        rightPanelLayout.marginHeight = 0;
        rightPanelLayout.marginWidth = 0;
        rightPanelLayout.horizontalSpacing = 0;
        rightPanelLayout.verticalSpacing = 10;
        rightPanel.setLayout(rightPanelLayout);
        rightPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Application name:
        Label appName = new Label(rightPanel, SWT.NONE);
        appName.setText("gSky Digest");
        // Bold font with the label's current face and height; it is a new resource, so the dispose
        // listener below frees it together with the label.
        appName.setFont(new Font(appName.getDisplay(), appName.getFont().getFontData()[0].getName(),
                appName.getFont().getFontData()[0].getHeight(), SWT.BOLD));
        appName.addListener(SWT.Dispose, event -> appName.getFont().dispose());
        // Version:
        Label version = new Label(rightPanel, SWT.NONE);
        version.setText(Messages.getString("AboutWin.VersionString|0.3|87|20080111"));
        // Copyright:
        Label copyright = new Label(rightPanel, SWT.NONE);
        String copyrightText = Messages.getString("AboutWin.CopyrightText");
        copyright.setText(copyrightText);
        GC gc = new GC(copyright);
        int optimumCaptionWidth = gc.textExtent(copyrightText).x;
        gc.dispose();
        // License:
        Label license = new Label(rightPanel, SWT.WRAP);
        license.setText(Messages.getString("AboutWin.LicenseText"));
        GridData licenseLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        licenseLayoutData.minimumWidth = optimumCaptionWidth;
        licenseLayoutData.widthHint = optimumCaptionWidth;
        license.setLayoutData(licenseLayoutData);

        // OK button
        final Button okButton = new Button(rightPanel, SWT.PUSH);
        String closeText = Messages.getString("General.Close");
        okButton.setText(closeText);
        gc = new GC(okButton);
        // The button is twice as wide as its caption text.
        int buttonWidth = gc.textExtent(closeText).x * 2;
        gc.dispose();
        GridData buttonLayoutData = new GridData(SWT.RIGHT, SWT.FILL, false, false);
        buttonLayoutData.minimumWidth = buttonWidth;
        buttonLayoutData.widthHint = buttonWidth;
        okButton.setLayoutData(buttonLayoutData);


        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Closing the shell also disposes it and its children, which frees the bold name
                // font through its dispose listener.
                dialog.close();
            }
        });
    }
}
