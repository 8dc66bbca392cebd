/*
 * Adapts an Ephemeris to a node in the reference tree: name and state come from the ephemeris,
 * model and parent from the base node.
 */
package org.obtenex.model.node;

import org.obtenex.model.ModelException;
import org.obtenex.model.SkyModel;
import org.obtenex.model.ephemeris.Ephemeris;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.StateVector;

/**
 * Node named after the ephemeris target; its state relative to base is the ephemeris state.
 */
public class EphemerisReferenceNode implements ReferenceNode {
	private ReferenceNode base;
	private Ephemeris ephemeris;

	public EphemerisReferenceNode(ReferenceNode base, Ephemeris ephemeris) {
		this.base = base;
		this.ephemeris = ephemeris;
	}

	public String getName() {
		return ephemeris.targetNodeName();
	}

	public SkyModel getModel() {
		return base.getModel();
	}

	public ReferenceNode getBase() {
		return base;
	}

	/**
	 * The ephemeris state is returned as is, with the base's own state not added, so it is
	 * relative to base only.
	 */
	public StateVector getState(JulianDate time) throws ModelException {
		return ephemeris.getState(time);
	}

}
