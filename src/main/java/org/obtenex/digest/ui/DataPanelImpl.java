/*
 * Base for SWT data panels that have a name, a parent panel and an optional image, and that build
 * their widgets from value and event descriptors. Subclasses fill their descriptor lists in
 * refreshModelBindingsInternal. createPanel runs that method only after refreshModelBindings has
 * marked the bindings stale. The add* helpers create label, snapshot-image and event-table
 * controllers, give each a filling GridData and record it in the updatables list; createPanel
 * replaces that list with an empty one on every call. The ValueElementInfo implementations wait
 * until a container is supplied before they fetch data elements and build label controllers.
 */
package org.obtenex.digest.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.obtenex.digest.controller.EventEntry;
import org.obtenex.digest.controller.EventTableController;
import org.obtenex.digest.controller.LabelController;
import org.obtenex.digest.controller.SnapshotImageController;
import org.obtenex.digest.controller.SnapshotProperties;
import org.obtenex.digest.controller.ValuesList;
import org.obtenex.digest.element.DataElement;
import org.obtenex.digest.element.FunctionDataElement;
import org.obtenex.digest.element.FunctionElements;
import org.obtenex.digest.element.FunctionElements.ElementID;
import org.obtenex.digest.element.FunctionPointElement.XDataElement;
import org.obtenex.digest.element.FunctionValueElements;
import org.obtenex.digest.element.MeasureDefinition;
import org.obtenex.digest.element.SnapshotElements;
import org.obtenex.digest.element.SnapshotElements.SnapshotID;
import org.obtenex.digest.element.SolutionsFilter;
import org.obtenex.digest.event.Updatable;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.model.math.Numeric;

/**
 * Equality and hash codes depend only on name and parent, with imageURL ignored, and only panels
 * of exactly the same class can be equal.
 */
public abstract class DataPanelImpl implements DataPanel {
	/**
	 * Resource keys for the event groups that table entries are filed under; subclasses pass them
	 * in the groups array of createTableEntry.
	 */
	protected static final String GROUP_DAILY = "GroupNames.DailyEvents";
	protected static final String GROUP_LONG_TERM = "GroupNames.LongTermEvents";
	protected static final String GROUP_SEASONS = "GroupNames.Seasons";
	protected static final String GROUP_CONIUNCTIONS = "GroupNames.Coniunctions";
	protected static final String GROUP_ECLIPSES = "GroupNames.Eclipses";
	protected static final String GROUP_PHASES = "GroupNames.Phases";
	protected static final String GROUP_MOON_PHASES = "GroupNames.MoonPhases";
	protected static final String GROUP_ELONGATIONS = "GroupNames.Elongations";

	private String name;
	
	private DataPanel parent;
	
	private String imageURL;

	/**
	 * Controllers built since the last createPanel call; the add* helpers append to it, and
	 * createPanel swaps in a new empty list.
	 */
	protected List<Updatable> updatables;
	
	/**
	 * True if the content of this panel needs to be refreshed for a new model
	 */
	private boolean staleBindings = true;
	
	public DataPanelImpl(String name, DataPanel parent, String imageURL) {
		this.name = name;
		this.parent = parent;
		this.imageURL = imageURL;
		
		this.updatables = new ArrayList<Updatable>();
	}
	
	/**
	 * Rebuilds the subclass's descriptors for the current model; createPanel calls it only while
	 * the bindings are flagged stale.
	 */
	protected abstract void refreshModelBindingsInternal();
	
	/**
	 * Only marks the bindings stale; the rebuild waits until the next createPanel call.
	 */
	public void refreshModelBindings() {
		staleBindings = true;
	}
	
	protected SnapshotImageController addSnapshotImage(Composite container, Map<ValuesList, SnapshotProperties> images, 
			DataElement<?> element) {
		// Wraps the single element in a one-element array so both overloads share the same
		// controller setup.
		return addSnapshotImage(container, images, new DataElement[] { element });
	}
	
	protected SnapshotImageController addSnapshotImage(Composite container, Map<ValuesList, SnapshotProperties> images, 
			DataElement<?>[] elements) {
		SnapshotImageController controller = new SnapshotImageController(container, images, elements);
		
		Composite composite = controller.getComposite();
		// The image fills its cell and takes extra horizontal space but not vertical, so it
		// stretches across the width only.
		composite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL,
				true, false));
		
		// Registered so the controller is included in getUpdatables.
		updatables.add(controller);
		
		return controller;
	}

	/**
	 * Unlike addLabel, the createLabel methods neither register the controller nor set its layout
	 * data; pass the result to addLabel for that.
	 */
	protected LabelController createLabel(Composite container, String captionID, DataElement<?> element) {
		return new LabelController(container, captionID, element);
	}

	protected LabelController createLabel(Composite container, String caption, DataElement<?> element, 
			int orientation, int captionAlignment, int captionStyle, int valueAlignment, int valueStyle,
			String contextID) {
		return new LabelController(container, caption, element, orientation, captionAlignment,
				captionStyle, valueAlignment, valueStyle);
	}

	protected LabelController createLabel(Composite container, String captionID,
			String contextID, XDataElement element,
			int orientation, int captionAlignment, int captionStyle,
			int valueAlignment, int valueStyle) {
		return new LabelController(container, captionID,
				contextID, element, orientation, captionAlignment, captionStyle,
				valueAlignment, valueStyle);
	}

	/**
	 * Takes a controller already built on its container, gives it horizontal-fill layout data and
	 * registers it as updatable.
	 */
	protected void addLabel(LabelController controller) {
		Composite composite = controller.getComposite();
		composite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL,
				true, false));
		
		updatables.add(controller);
	}
	
	protected Composite createSnapshotGroup(Composite container, String groupCaption, List<ValueElementInfo> snapshotList) {
		Composite snapshotGroup;
		// A null caption gives a plain Composite instead of a titled Group.
		if (groupCaption != null) {
			Group group = new Group(container, SWT.NONE);
			group.setText(groupCaption);
			snapshotGroup = group;
		} else {
			snapshotGroup = new Composite(container, SWT.NONE);
		}
		// Three grid cells per row: left column, separator, right column.
		GridLayout snapshotGroupLayout = new GridLayout(3, false);
		snapshotGroup.setLayout(snapshotGroupLayout);
		
		int columnCount = 2;
		Composite[] columns = new Composite[columnCount];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new Composite(snapshotGroup, SWT.NONE);
			GridLayout columnLayout = new GridLayout(1, false);
			columnLayout.marginHeight = 0;
			columnLayout.marginWidth = 0;
			columns[i].setLayout(columnLayout);
			columns[i].setLayoutData(new GridData(GridData.FILL, GridData.FILL, 
					true, false));
			
			// Separators go only between neighbouring columns, so the two columns get one
			// separator in the middle cell.
			if (i < columns.length - 1) {
				Label separator = new Label(snapshotGroup, SWT.SEPARATOR);
				GridData separatorData = new GridData(GridData.FILL, GridData.FILL,
						false, true);
				separatorData.minimumHeight = 1;
				separatorData.heightHint = 1;
				separatorData.widthHint = 10;
				separator.setLayoutData(separatorData);
			}
		}
		
		int count = snapshotList.size();
		// Rounds up so the first column takes the odd item: 5 entries give 3 per column, placing
		// positions 0 to 2 in column 0 and 3 to 4 in column 1.
		int oneColCount = (int)Math.ceil(((double)count / columnCount));
		int pos = 0;
		// With an empty list oneColCount is 0, but the loop body never runs, so the division below
		// is never reached.
		for (ValueElementInfo info : snapshotList) {
			// pos / oneColCount picks the column index, which stays 0 or 1 because oneColCount is
			// half of count rounded up.
			Composite column = columns[pos / oneColCount];
			addLabel(info.getLabelController(column));
			pos++;
		}
		
		return snapshotGroup;
	}

	protected void addTable(Composite container, List<EventEntry> entries,String defaultFilterText,String contextID) {
		EventTableController controller = new EventTableController(container,
				entries, defaultFilterText,contextID);
		
		Composite composite = controller.getComposite();
		composite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL,
				true, true));
		
		updatables.add(controller);
	}

	protected ValueElementInfo createSnapshot(String caption, SnapshotID snapshotType, String... otherBodyNames) {
		// Shorthand with no format, passing null on to SnapshotInfo.
		return createSnapshot(caption, snapshotType, null, otherBodyNames);
	}

	protected ValueElementInfo createSnapshot(String captionID, SnapshotID snapshotType, FormatInfo format, String... bodyNames) {
		return new SnapshotInfo(captionID, snapshotType, format, bodyNames);
	}

	protected ValueElementInfo createFunctionValue(String captionID, 
			MeasureDefinition definition, boolean isDerivative, FormatInfo format, String... bodyNames) {
		return new FunctionValueInfo(captionID, definition, isDerivative, format, bodyNames);
	}

	protected EventEntry createTableEntry(String captionID,
			ElementID eventType, String imageURL, String[] groups, FormatInfo valueFormat, 
			String... bodyNames) {
		// Passes no selected categories and no solutions filter.
		return createTableEntry(captionID, eventType, null, null, imageURL, groups, valueFormat, bodyNames);
	}

	protected EventEntry createTableEntry(String captionID,
			ElementID eventType, SolutionsFilter filter, String imageURL, String[] groups, 
			FormatInfo valueFormat, String ... bodyNames) {
		// Same as the full overload with no selected categories.
		return createTableEntry(captionID, eventType, null, filter, imageURL, groups, valueFormat, bodyNames);
	}
	
	protected EventEntry createTableEntry(String captionID,
			ElementID eventType, String[] selectedCategories, SolutionsFilter filter, String imageURL, String[] groups, 
			FormatInfo valueFormat, String ... bodyNames) {
		// groups must not be null; its names are copied in order into a new list that the entry
		// receives.
		List<String> groupList = new ArrayList<String>();
		for (int i = 0; i < groups.length; i++) {
			groupList.add(groups[i]);
		}

		// The datetime format is fixed for every entry; only the value format, which may be null,
		// and the filter change from call to call.
		FunctionDataElement element = FunctionElements.getListElement(eventType, 
				filter, DataFormats.DATETIME_FRIENDLY_YMD_HM, valueFormat, bodyNames);
		return new EventEntry(captionID, element, selectedCategories, imageURL, groupList);
	}
	
	/**
	 * Holds a ready-made element and caption and wraps them in a new LabelController for whichever
	 * container it is given.
	 */
	protected class SimpleValueElementInfo implements ValueElementInfo {
		private String captionID;
		
		private DataElement<?> element;

		public SimpleValueElementInfo(String captionID, DataElement<?> element) {
			this.captionID = captionID;
			this.element = element;
		}
		
		public LabelController getLabelController(Composite container) {
			return new LabelController(container, captionID, element);
		}
	}
	
	/**
	 * Like SimpleValueElementInfo but for an XDataElement, whose label also receives a context ID.
	 */
	protected class EventDateElementInfo implements ValueElementInfo {
		private String captionID;
		
		private String contextID;
		
		private XDataElement xElement;

		public EventDateElementInfo(String captionID, String contextID, XDataElement xElement) {
			this.captionID = captionID;
			this.contextID = contextID;
			this.xElement = xElement;
		}
		
		public LabelController getLabelController(Composite container) {
			return new LabelController(container, captionID, contextID, xElement);
		}
	}
	
	protected class FunctionValueInfo implements ValueElementInfo {
		private String captionID;
		
		private MeasureDefinition definition;

		private boolean isDerivative;
		
		private String[] nodeNames;

		private FormatInfo format;
		
		public FunctionValueInfo(String captionID, MeasureDefinition definition, boolean isDerivative, FormatInfo format, 
				String... nodeNames) {
			this.captionID = captionID;
			this.definition = definition;
			this.isDerivative = isDerivative;
			this.nodeNames = nodeNames;
			
			this.format = format;
		}
		
		/**
		 * isDerivative chooses between the value element and the derivative element of the same
		 * measure, fetched from FunctionValueElements each time a label is made.
		 */
		private DataElement<Numeric> getElement() {
			if (!isDerivative) {
				return FunctionValueElements.getValueElement(definition, format, nodeNames);
			}
			return FunctionValueElements.getDerivativeElement(definition, format, nodeNames);
		}
		
		@SuppressWarnings("unchecked")
		public LabelController getLabelController(Composite container) {
			return new LabelController(container, captionID, getElement());
		}
	}
	
	protected class SnapshotInfo implements ValueElementInfo {
		private String captionID;
		
		private SnapshotID snapshotType;
		
		private String[] bodyNames;

		private FormatInfo format;
		
		public SnapshotInfo(String captionID, SnapshotID snapshotType, String... otherBodyNames) {
			// Delegates with a null format.
			this(captionID, snapshotType, null, otherBodyNames);
		}
		
		public SnapshotInfo(String captionID, SnapshotID snapshotType, FormatInfo format, String... bodyNames) {
			this.captionID = captionID;
			this.snapshotType = snapshotType;
			this.bodyNames = bodyNames;

			this.format = format;
		}
		
		/**
		 * Fetched from SnapshotElements each time a label is made, using the stored type, format
		 * and body names.
		 */
		private DataElement<?> getElement() {
			return SnapshotElements.getElement(snapshotType, format, bodyNames);
		}
		
		public LabelController getLabelController(Composite container) {
			return new LabelController(container, captionID, getElement());
		}
	}
	
	/**
	 * Read-only view of the current list; after the next createPanel replaces the list, a view
	 * returned earlier still shows the old controllers.
	 */
	public List<Updatable> getUpdatables() {
		return Collections.unmodifiableList(updatables);
	}

	public Composite createPanel(Composite parent) {
		// Replaced before the rebuild so controllers from an earlier build of the panel are no
		// longer reported.
		updatables = new ArrayList<Updatable>();

		if (staleBindings) {
			refreshModelBindingsInternal();
			// The flag is cleared only after the rebuild returns, so an exception inside it leaves
			// the bindings stale for the next attempt.
			staleBindings = false;
		}
		
		// Returns no composite; this implementation only resets the controller list and refreshes
		// stale bindings.
		return null;
	}

	public String getName() {
		return name;
	}

	public DataPanel getParent() {
		return parent;
	}
	
	public Image getImage(Display display) {
		// With no image URL the panel has no image.
		if (imageURL == null) return null;
		
		return SWTUtils.getImage(imageURL);
	}

	@Override
	public int hashCode() {
		// Combines the name and parent hashes with the multiplier 31, counting a null field as 0,
		// which matches the fields that equals compares.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((name == null) ? 0 : name.hashCode());
		result = PRIME * result + ((parent == null) ? 0 : parent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final DataPanelImpl other = (DataPanelImpl) obj;
		// Two null names match; a null name never matches a non-null one, and the parent check
		// below follows the same rule.
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		return true;
	}
	
	protected interface ValueElementInfo {
		LabelController getLabelController(Composite container);
	}
}
