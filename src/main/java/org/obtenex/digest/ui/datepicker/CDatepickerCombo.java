package org.obtenex.digest.ui.datepicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;

/**
 * Date and time picker: a drop-down date and a time field. A date the user picks is taken only
 * when every VerifyDateListener accepts it; then the selection listeners are told. A refused date
 * is replaced by the last accepted one.
 */
public class CDatepickerCombo extends Composite {
	private DateTime datePart;
	private DateTime timePart;
	private Date selection;
	private List<VerifyDateListener> verifyDateListeners = new ArrayList<VerifyDateListener>();
	private List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

	/**
	 * @param style not used; the picker's look is fixed
	 */
	public CDatepickerCombo(Composite parent, int style) {
		super(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.marginTop = layout.marginBottom = layout.marginLeft = layout.marginRight = 0;
		setLayout(layout);
		datePart = new DateTime(this, SWT.DATE | SWT.DROP_DOWN | SWT.MEDIUM);
		timePart = new DateTime(this, SWT.TIME | SWT.MEDIUM);
		SelectionAdapter commit = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				proposeDate(getShownDate());
			}
		};
		datePart.addSelectionListener(commit);
		timePart.addSelectionListener(commit);
		setSelection(new Date());
	}

	public Date getSelection() {
		return selection;
	}

	public void setSelection(Date date) {
		selection = date;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		datePart.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePart.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	public void addVerifyDateListener(VerifyDateListener listener) {
		verifyDateListeners.add(listener);
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void setToolTipText(String text) {
		super.setToolTipText(text);
		datePart.setToolTipText(text);
		timePart.setToolTipText(text);
	}

	private Date getShownDate() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(datePart.getYear(), datePart.getMonth(), datePart.getDay(), timePart.getHours(),
				timePart.getMinutes(), timePart.getSeconds());
		return c.getTime();
	}

	/**
	 * Takes the date if every verify listener accepts it, and tells the selection listeners.
	 */
	public void proposeDate(Date date) {
		if (date.equals(selection)) {
			return;
		}
		for (VerifyDateListener listener : verifyDateListeners) {
			if (!listener.verifyDate(date)) {
				setSelection(selection);
				return;
			}
		}
		setSelection(date);
		Event event = new Event();
		event.widget = this;
		event.display = getDisplay();
		SelectionEvent selectionEvent = new SelectionEvent(event);
		for (SelectionListener listener : new ArrayList<SelectionListener>(selectionListeners)) {
			listener.widgetSelected(selectionEvent);
		}
	}
}
