/*
 * Base for bodies that hold a name and a base reference node; the model comes from the base node,
 * and the time-dependent state defaults to the null state unless a subclass overrides it.
 */
package org.obtenex.model.body;

import org.obtenex.model.SkyModel;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.StateVector;

public abstract class GenericBody implements Body {
	protected String name;
	protected ReferenceNode base;
	public GenericBody(String name, ReferenceNode base) {
		this.name = name;
		this.base = base;
	}
	public String getName() {
		return name;
	}
	
	public SkyModel getModel() {
		return base.getModel();
	}
	public ReferenceNode getBase() {
		return base;
	}

	public StateVector getState(JulianDate time) {
		return StateVector.nullState();
	}

}
