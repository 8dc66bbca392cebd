package org.obtenex.digest.ui;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.obtenex.digest.event.Updatable;
import org.obtenex.model.ModelException;

/**
 * Interface defining the methods required for a data panel in the UI.
 */
public interface DataPanel {

	/**
	 * @return the name of the panel
	 */
	public abstract String getName();

	/**
	 * @return the parent data panel, or <code>null</code> for a root-level node
	 */
	public abstract DataPanel getParent();

	/**
	 * @param display
	 *            the Display to be used for creation
	 * @return the icon image
	 */
	public abstract Image getImage(Display display);

	/**
	 * Computes the panel user interface for this data panel.
	 * 
	 * @param parent
	 *            the parent Composite to be used for creation
	 * @return the panel computed
	 */
	public abstract Composite createPanel(Composite parent);

	/**
	 * @return a List of Updatable instances associated to this panel
	 */
	public abstract List<Updatable> getUpdatables();

	/**
	 * Called when the associated model elements have been changed and this
	 * panel needs to repopulate itself with new elements.
	 * 
	 * @throws ModelException
	 */
	public abstract void refreshModelBindings() throws ModelException;

}
