package org.obtenex.model.observer;

import org.obtenex.model.ModelException;
import org.obtenex.model.SkyModel;
import org.obtenex.model.body.Body;
import org.obtenex.model.body.Shape;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.StateVector;

/**
 * Observer at the origin of a node. Subclasses build the Observation (root-relative states of the
 * origin and of the target) and refine it; the state seen is the coalesced observation.
 */
public abstract class ObserverImpl implements Observer {
	protected String name;
	protected ReferenceNode origin;

	public ObserverImpl(String name, ReferenceNode origin) {
		this.name = name;
		this.origin = origin;
	}

	public String getName() {
		return name;
	}

	public SkyModel getModel() {
		return origin.getModel();
	}

	public ReferenceNode getOrigin() {
		return origin;
	}

	public StateVector getState(ReferenceNode node, JulianDate time) throws ModelException {
		return getObservation(node, time).getCoalescedState();
	}

	/**
	 * The body is asked for its shape seen from the observer's place relative to the body, at the
	 * time the light left it.
	 */
	public Shape getShape(Body body, JulianDate time) throws ModelException {
		StateVector state = getObservation(body, time).getCoalescedState();
		return body.getShape(state.reverse(), time.minus(ObserverTools.getLightTravelTime(state)));
	}

	/**
	 * State of node relative to the root of the model.
	 */
	protected StateVector getRootState(ReferenceNode node, JulianDate time) throws ModelException {
		SkyModel model = getModel();
		return model.getCombinedState(model.getRoot(), node, time);
	}

	protected abstract Observation getObservation(ReferenceNode node, JulianDate time) throws ModelException;

}
