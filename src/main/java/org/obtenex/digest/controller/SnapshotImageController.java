/*
 * Shows one image chosen by the current values of one or more data elements, with the image's hint
 * text as tooltip. The constructor sizes the label to the largest image in the map, so it reserves
 * room for any of them. updateData evaluates every element in a calculation job. updateUI, on the
 * UI thread, queues a job that evaluates them again and stores their raw values as a ValuesList
 * key. It then looks up the values field in the map and swaps image and tooltip only when they
 * differ.
 */
package org.obtenex.digest.controller;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.obtenex.digest.GSkyDigest;
import org.obtenex.digest.Messages;
import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.element.DataElement;
import org.obtenex.digest.event.Updatable;
import org.obtenex.digest.ui.SWTUtils;
import org.obtenex.digest.value.FormattedValue;
import org.obtenex.model.DateOutOfRangeException;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;

/**
 * Displays one of a set of snapshot images
 * according to the values of formatted output of source elements 
 */
public class SnapshotImageController implements Updatable, WidgetController {

	private Composite main;
	private Label imageLabel;
	
	/**
	 * Keys are lists of element values in the same order as elements; lookup relies on ValuesList
	 * equality.
	 */
	private Map<ValuesList, SnapshotProperties> properties;
	private DataElement<?>[] elements;
	
	private DataProvider dataProvider;
	/**
	 * Key last built by updateUI's job; null before the first successful evaluation and after a
	 * failed one.
	 */
	private ValuesList values;
	
	public SnapshotImageController(Composite container, Map<ValuesList, SnapshotProperties> properties,
			DataElement<?> element) {
		// Wraps the single element in a one-element array.
		this(container, properties, new DataElement[]{element});
	}
	
	public SnapshotImageController(Composite container, Map<ValuesList, SnapshotProperties> properties,
			DataElement<?>[] elements) {
		this.properties = properties;
		this.elements = elements;
		
		main = new Composite(container, SWT.NONE);
		GridLayout mainLayout = new GridLayout(1, false);
		mainLayout.marginHeight = 0;
		mainLayout.marginWidth = 0;
		main.setLayout(mainLayout);
		
		// Image Label
		imageLabel = new Label(main, SWT.NONE);
		GridData imageLayoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		
		Point max = new Point(0, 0);
		// Width and height maxima are taken independently, e.g. images of 32x16 and 24x40 give
		// 32x40.
		for (SnapshotProperties prop : properties.values()) {
			Image image = SWTUtils.getImage(prop.getImgFile());
			Rectangle rect = image.getBounds();
			max.x = Math.max(max.x, rect.width);
			max.y = Math.max(max.y, rect.height);
		}
		imageLayoutData.minimumWidth = max.x;
		imageLayoutData.minimumHeight = max.y;
		imageLayoutData.widthHint = max.x;
		imageLayoutData.heightHint = max.y;
		
		imageLabel.setLayoutData(imageLayoutData);
	}
	
	public Composite getComposite() {
		return main;
	}
	
	public void setDataProvider(DataProvider newProvider) {
		dataProvider = newProvider;
	}
	
	public void updateData(final DateValue time) {
		if (elements != null) {
			GSkyDigest.sendCalculationJob(new Runnable() {
				public void run() {
					// Each element is evaluated separately, so one failure does not stop the
					// others; out-of-range dates are ignored.
					for (int i = 0; i < elements.length; i++) {
						try {
							elements[i].evaluate(dataProvider, time);
						}					
						catch (DateOutOfRangeException e) {
						}
						catch (ModelException e) {
							GSkyDigest.handleError(e);
						}
					}
				}
				
				public String toString() {
					return "SnapshotImageController - updateData";
				}
			});
		}
	}
	
	public void updateUI(final DateValue time) {
		if (imageLabel.isDisposed()) {
			return;
		}
		Display display = imageLabel.getDisplay();
		if (display.isDisposed()) {
			return;
		}
		
		display.syncExec(new Runnable() {
			public void run() {
				if (imageLabel.isDisposed()) {
					return;
				}
				GSkyDigest.sendCalculationJob(new Runnable() {
					public void run() {
						// Cleared first so that an exception leaves values null, which the lookup
						// below treats as no image.
						values = null;
						try {
							Object[] objs = new Object[elements.length];
							for (int i = 0; i < elements.length; i++) {
								FormattedValue<?> fv = null;
								fv = elements[i].evaluate(dataProvider, time);
								// A null result still fills its slot, keeping positions aligned
								// with elements.
								objs[i] = fv==null ? null : fv.getValue();
							}
							values = new ValuesList(objs);
						}
						
						catch (DateOutOfRangeException e) {
						}
						catch (ModelException e) {
							GSkyDigest.handleError(e);
						}							
					}
					
					public String toString() {
						return "SnapshotImageController - updateUI";
					}
				});
				
				Image image = null;
				String hintText = null;
				// With values null, image and hint stay null, which clears both the image and the
				// tooltip below.
				if (values != null) {
					SnapshotProperties prop = properties.get(values);
					// A combination missing from the map raises InternalError, so the map must
					// cover every combination the elements can produce.
					if (prop == null) {
						throw new InternalError("No properties for " + values);
					}
					String imageURI = prop.getImgFile();
					hintText = prop.getHintText();
					image = SWTUtils.getImage(imageURI);					
				}
				// Sets the image only when it changed; a null image always goes through.
				if (image == null || imageLabel.getImage() == null || !image.equals(imageLabel.getImage())) {
					imageLabel.setImage(image);
				}
				String localizedText = null;
				if (hintText != null) {
					localizedText = Messages.getString(hintText);
				}
				// Same rule for the tooltip: a null text is always set, otherwise only a changed
				// one.
				if (localizedText == null || imageLabel.getToolTipText() == null || !localizedText.equals(imageLabel.getToolTipText())) {
					imageLabel.setToolTipText(localizedText);
				}
			}
		});
	}
	
	public String toString() {
		return properties.toString();
	}

}
