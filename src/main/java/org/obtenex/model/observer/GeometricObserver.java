/*
 * Builds the simplest observation: observer origin and target both taken as root states at the
 * same instant with zero light time, which the astrometric and apparent subclasses refine in turn.
 */
package org.obtenex.model.observer;

import org.obtenex.model.ModelException;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.StateVector;

public class GeometricObserver extends ObserverImpl {

    public GeometricObserver(String name, ReferenceNode origin) {
        super(name, origin);
    }

    protected Observation getObservation(ReferenceNode node, JulianDate time) throws ModelException {
        StateVector ourRootState = getRootState(origin, time);
        StateVector remoteRootState = getRootState(node, time);
        return new Observation(ourRootState, remoteRootState, new TimeInterval(0.0));
    }

    
}
