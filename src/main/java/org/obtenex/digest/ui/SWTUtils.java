/*
 * Helpers that create SWT containers with fixed layouts, plus an image cache keyed by resource
 * path.
 */
package org.obtenex.digest.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.obtenex.digest.Utilities;

public class SWTUtils {

    /**
     * The vertical RowLayout stacks added children from top to bottom.
     */
    public static Composite initComposite(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new RowLayout(SWT.VERTICAL));

        return composite;

    }

    /**
     * Two columns of unequal width with 30 pixels between them; widgets added fill the columns row
     * by row.
     */
    public static Group initSnapshotGroup(Composite parent, String label) {

        Group group = new Group(parent, SWT.NONE);
        group.setText(label);

        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 30;
        group.setLayout(layout);

        return group;

    }

    /**
     * HashMap is unsynchronized, so getImage must run on a single thread, the SWT UI thread.
     */
    private static Map<String, Image> images = new HashMap<>();

    /**
     * Repeated paths return the same cached Image, so callers must not dispose it.
     * Display.getCurrent gives the calling thread's display, so a first load has to happen on the
     * UI thread.
     */
    public static Image getImage(String path) {
        Image result = images.get(path);

        if (result != null) {
            return result;
        } else {
            Display display = Display.getCurrent();

            InputStream is = Utilities.getInputStream(path);
            // The finally block closes the stream even if the Image constructor throws; in that
            // case nothing is cached.
            try {
                result = new Image(display, is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // The image is read; a failed close leaves nothing to do.
                }
            }

            images.put(path, result);

            return result;
        }
    }
}
