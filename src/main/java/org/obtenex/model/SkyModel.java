package org.obtenex.model;

import org.obtenex.model.body.Body;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.JulianDateFactory;
import org.obtenex.model.unit.StateVector;

/**
 * SkyModel define a model of sky (usually solar system)
 * kept in computer memory.
 * 
 * Each location that can appear in the model is referenced to
 * a reference node. Each node is defined relative
 * to another node, down to the ROOT node.
 * Each node has name that can be used to name a fragment of the
 * sky, for example a planet or an artificial satellite of the
 * planet. Names of nodes can be used to access the nodes in the
 * model.
 * Root node has no parent node, and every other node
 * has a parent one, called parent or base. So, every node can
 * be referenced to the root node via some chain of nodes.
 * The model uses relative coordinate system. It means that location
 * of a child node (further from root) is stored relative to the parent
 * node (closer to the root node). Root node doesn't have location.
 * To get location of one node relative to another, locations
 * of the nodes along the path between them are combined;
 * getCombinedState method does it.
 */
public interface SkyModel {
	/**
	 * The root has no base. In SkyModelImpl its getState throws InternalError, so path walks must
	 * stop at it rather than query its state.
	 */
	public ReferenceNode getRoot();
	/**
	 * In SkyModelImpl, bodies are registered as nodes too, so a body name also resolves through
	 * getNode. getBody returns only bodies.
	 */
	public Body getBody(String name);
	
	/**
	 * In SkyModelImpl, an unknown name gives null rather than an exception.
	 */
	public ReferenceNode getNode(String name);

	/**
	 * Retrieve converter for DateValue objects into JulianDate objects.
	 */
	public JulianDateFactory getTimeModel();
	
	/**
	 * Retrieve location of node relative to baseNode.
	 * Results of the call is defined
	 * as relative coordinates of target node
	 * calculated relative to base node.
	 * @param base
	 * @param target
	 * @param time
	 * @throws ModelException
	 */
	public StateVector getCombinedState(ReferenceNode base,
			ReferenceNode target, JulianDate time) throws ModelException;
	
}
