/*
 * Named node of a SkyModel tree: getBase gives its parent, and getState gives its state relative
 * to that parent at a time.
 */
package org.obtenex.model.node;

import org.obtenex.model.ModelException;
import org.obtenex.model.SkyModel;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.StateVector;

public interface ReferenceNode {

    public String getName();

    public SkyModel getModel();

    public ReferenceNode getBase();

    public StateVector getState(JulianDate time) throws ModelException;

}
