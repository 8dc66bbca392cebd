/*
 * Reference node with a surface: gives the state of a surface point and the body's apparent shape
 * seen by an observer at a time.
 */
package org.obtenex.model.body;

import org.obtenex.model.ModelException;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.StateVector;

public interface Body extends ReferenceNode {
	StateVector getState(SurfacePoint point) throws ModelException;
	Shape getShape(StateVector observerState, JulianDate time) throws ModelException;
}
