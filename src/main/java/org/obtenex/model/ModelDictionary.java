package org.obtenex.model;

import org.obtenex.model.body.Body;
import org.obtenex.model.node.ReferenceNode;

/**
 * Interface for access to bodies by string names.
 */
@Deprecated
public interface ModelDictionary {
	/**
	 * @param name
	 * @return ReferenceNode object that is correspondent to the given
	 * name or null if the name is not used for the current model.
	 */
	public ReferenceNode getNode(String name);
	
	/**
	 * @param name
	 * @return Body object that is correspondent to the given
	 * name or null if the name is not used for the current model. 
	 */
	public Body getBody(String name);
}
