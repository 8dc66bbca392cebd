/*
 * Wraps a date-time input widget, giving access to its Date and its selection listeners.
 */
package org.obtenex.digest.ui;

import java.util.Date;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Widget;

public interface DateTimeProxy {
	Widget getWidget();
	
	void setDate(Date date);
	
	Date getDate();
	
	void addSelectionListener(SelectionAdapter listener);
	
	void removeSelectionListener(SelectionAdapter listener);
}
