/*
 * Contract for a named viewpoint anchored at an origin node that reports the state of any node and
 * the shape of any body at a given time.
 */
package org.obtenex.model.observer;

import org.obtenex.model.ModelException;
import org.obtenex.model.SkyModel;
import org.obtenex.model.body.Body;
import org.obtenex.model.body.Shape;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.StateVector;

public interface Observer {

    public String getName();

    public SkyModel getModel();

    public ReferenceNode getOrigin();
    
    public StateVector getState(ReferenceNode node, JulianDate time) throws ModelException;

    public Shape getShape(Body body, JulianDate time) throws ModelException;

}
