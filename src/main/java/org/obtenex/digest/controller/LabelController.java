package org.obtenex.digest.controller;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.obtenex.digest.GSkyDigest;
import org.obtenex.digest.Messages;
import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.element.DataElement;
import org.obtenex.digest.element.FunctionDataElement;
import org.obtenex.digest.element.FunctionPointElement;
import org.obtenex.digest.event.Updatable;
import org.obtenex.digest.value.FormattedValue;
import org.obtenex.model.DateOutOfRangeException;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;

/**
 * Manage a caption and a value label,
 * which takes care of updating them, i.e. form a link between
 * data provider, data element and GUI.
 */
public class LabelController implements Updatable, WidgetController {

	/**
	 * Appended to the localized caption, so a caption "Rise" is shown as "Rise:".
	 */
	private static final String CAPTION_SUFFIX = ":";

	private Composite main;
	private Label valueLabel, captionLabel;
	
	private DataElement<?> element;
	private String captionID;
	private String contextID;
	
	private DataProvider dataProvider;
	private FormattedValue<?> value;
	
	/**
	 * @param container container composite
	 * @param captionID caption label the caption
	 * @param element the data element
	 */
	public LabelController(Composite container, String captionID, DataElement<?> element) {
		// Defaults: caption beside the value, caption text left-aligned, value text right-aligned,
		// both in plain style (SWT.NORMAL).
		this(container, captionID, element, SWT.HORIZONTAL, SWT.LEFT, SWT.NORMAL, SWT.RIGHT, SWT.NORMAL);
	}

	/**
	 * @param captionID caption identifies the caption
	 * @param element value
	 * @param orientation orientation of caption relative to value label,
	 * 					SWT.HORIZONTAL or SWT.VERTICAL
	 * @param captionAlignment alignment of caption text (SWT.RIGHT, SWT.LEFT, SWT.CENTER)
	 * @param captionStyle style of caption text (SWT.NORMAL, SWT.BOLD, SWT.ITALIC)
	 * @param valueAlignment alignment of label text
	 * @param valueStyle style of label text
	 */
	public LabelController(Composite container, String captionID, DataElement<?> element, 
			int orientation, int captionAlignment, int captionStyle,
			int valueAlignment, int valueStyle) {
		
		this.element = element;
		this.captionID = captionID;
		
		// The column count decides the layout. One column puts the value below the caption; two
		// columns put them side by side. Any other orientation throws before any widget is
		// created.
		int columns = 0;
		if (orientation == SWT.VERTICAL) {
			columns = 1;
		}
		else if (orientation == SWT.HORIZONTAL) {
			columns = 2;
		}
		else {
			throw new IllegalArgumentException("Orientation must be either SWT.VERTICAL or SWT.HORIZONTAL.");
		}
		
		main = new Composite(container, SWT.NONE);
		GridLayout mainLayout = new GridLayout(columns, false);
		mainLayout.marginHeight = 0;
		mainLayout.marginWidth = 0;
		main.setLayout(mainLayout);
		
		// Caption Label
		captionLabel = new Label(main, captionAlignment);
		// The caption does not grab extra width; the value label is the one that takes the spare
		// space.
		captionLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		String caption = Messages.getString(captionID);
		captionLabel.setText(caption + CAPTION_SUFFIX);
		// The new font keeps the name and height of the label's current font and changes only the
		// style.
		captionLabel.setFont(new Font(captionLabel.getDisplay(), captionLabel.getFont().getFontData()[0].getName(),
				captionLabel.getFont().getFontData()[0].getHeight(), captionStyle)); 
		
		// Value Label
		valueLabel = new Label(main, valueAlignment);
		GridData labelLayoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		valueLabel.setFont(new Font(valueLabel.getDisplay(), valueLabel.getFont().getFontData()[0].getName(),
				valueLabel.getFont().getFontData()[0].getHeight(), valueStyle)); 
		// Both fonts are made for these labels alone, so each goes when its label is disposed.
		captionLabel.addListener(SWT.Dispose, event -> captionLabel.getFont().dispose());
		valueLabel.addListener(SWT.Dispose, event -> valueLabel.getFont().dispose());
		
		// Make labels as minimal size as possible
		GC gc = new GC(valueLabel);
		Point max = new Point(0, 0);
		String[] longestStrings = element.getFormatInfo().getLongestStrings();
		for (int i = 0; i < longestStrings.length; i++) {
			Point size = gc.textExtent(longestStrings[i]);
			max.x = Math.max(max.x, size.x);
			max.y = Math.max(max.y, size.y);
		}
		// The GC holds a native resource and is released as soon as measuring is done.
		gc.dispose();		
		labelLayoutData.minimumWidth = max.x;
		labelLayoutData.minimumHeight = max.y;
		labelLayoutData.widthHint = max.x;
		labelLayoutData.heightHint = max.y;
		
		valueLabel.setLayoutData(labelLayoutData);
	}
	
	
	/**
	 * This constructor takes an XDataElement, so it also adds a "set time" context menu.
	 */
	public LabelController(Composite container, String captionID, String contextID, FunctionPointElement.XDataElement element) {
		this(container, captionID, contextID, element, SWT.HORIZONTAL, SWT.LEFT, SWT.NORMAL, SWT.RIGHT, SWT.NORMAL);
	}

	public LabelController(Composite container, String captionID, String contextID, FunctionPointElement.XDataElement element, 
			int orientation, int captionAlignment, int captionStyle,
			int valueAlignment, int valueStyle) {
		// Delegating first ensures both labels exist before the menu is attached to them.
		// contextID can only be assigned after delegation.
		this(container, captionID, element, orientation, captionAlignment, captionStyle, valueAlignment, valueStyle);
		this.contextID = contextID;
		
		Menu menu = new Menu(valueLabel);
		final MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(Messages.getString("Menu.SetTime"));
		
		valueLabel.setMenu(menu);
		// The same menu is shared by both labels, so right-clicking either one opens it.
		captionLabel.setMenu(menu);
		
		Listener selectListener = new Listener() {
            public void handleEvent(Event event) {
                MenuItem selectedItem = (MenuItem)event.widget;
                if(selectedItem == item) {
                	// The menu acts on the last value stored by updateUI and requires it to be a
                	// DateValue; with no value yet, or no solution, there is no time to set.
                	if (value == null || value.getValue() == null) {
                		return;
                	}
                	// Any other type raises InternalError.
                	Object o = value.getValue();
            		if (!(o instanceof DateValue)) {
            			throw new InternalError(DateValue.class.getName() + " expected, but " + o.getClass().getName()
            					+ " found.");
            		}
            		DateValue date = (DateValue) o;
            		
            		FunctionDataElement functionElement = element.getFunctionDataElement();
            		
            		// With a context, the key gains a "nocontext" field and the context ID as a
            		// parameter. Without one, the caption ID is used unchanged.
            		String noContextCaptionID = captionID;
            		if (contextID != null) {
	            		noContextCaptionID = Messages.appendKeyField(noContextCaptionID, "nocontext");
						noContextCaptionID = Messages.appendParameter(noContextCaptionID, contextID);
            		}
	            	GSkyDigest.getApplicationClock().setModeEvent(noContextCaptionID, date, functionElement, false);
                }
            }
        };
        item.addListener(SWT.Selection, selectListener);
	}
	
	public Composite getComposite() {
		return main;
	}
	
	public Label getCaptionLabel() {
		return captionLabel;
	}
	
	public Label getValueLabel() {
		return valueLabel;
	}
	
	public void setDataProvider(DataProvider newProvider) {
		dataProvider = newProvider;
	}
	
	/**
	 * This evaluates the element but discards the result; only updateUI stores it in value.
	 */
	public void updateData(final DateValue time) {
		if (element != null) {
			GSkyDigest.sendCalculationJob(new Runnable() {
				public void run() {
					try {
						element.evaluate(dataProvider, time);
					}					
					catch (DateOutOfRangeException e) {
					}
					catch (ModelException e) {
						GSkyDigest.handleError(e);
					}
				}
				
				public String toString() {
					return "LabelController <" + captionID + "> - updateData";
				}
			});
		}
	}
	
	public void updateUI(final DateValue time) {
		// Disposal is checked before calling getDisplay, because SWT throws when a disposed widget
		// is accessed.
		if (valueLabel.isDisposed()) {
			return;
		}
		Display display = valueLabel.getDisplay();
		if (display.isDisposed()) {
			return;
		}
		
		// syncExec blocks the caller until the UI thread has run this block.
		display.syncExec(new Runnable() {
			public void run() {
				// This is checked again because the label may have been disposed before the UI
				// thread ran the block.
				if (valueLabel.isDisposed()) {
					return;
				}
				if (element != null) {
					GSkyDigest.sendCalculationJob(new Runnable() {
						public void run() {
							try {
								// The value is cleared first, so a failed evaluation leaves null
								// and the label shows the null symbol.
								value = null;
								value = element.evaluate(dataProvider, time);
							}
							catch (DateOutOfRangeException e) {
							}
							catch (ModelException e) {
								GSkyDigest.handleError(e);
							}							
						}
						
						public String toString() {
							return "LabelController <" + captionID + "> - updateUI";
						}
					});
				}
				// The label shows whatever value holds when this line runs.
				String text = null;
				if (value != null) {
					text = value.toString();
				}
				
				// TODO discover alternatives (value.toString(), blank,
				// user defined null value symbol)
				// Alternatives could better reflect that value has
				// not been calculated yet or is not available.
				valueLabel.setText(text != null? text : Messages.getString("LabelController.NullSymbol"));
			}
		});
	}
	
	/**
	 * Returns the localized caption without the suffix.
	 */
	public String toString() {
		return Messages.getString(captionID);
	}
}
