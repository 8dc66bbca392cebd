/*
 * Gives access to the composite holding a controller's widgets.
 */
package org.obtenex.digest.controller;

import org.eclipse.swt.widgets.Composite;

public interface WidgetController {
	public Composite getComposite();
}
