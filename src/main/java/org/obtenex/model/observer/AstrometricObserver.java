/*
 * Corrects a geometric observation for light travel time by re-evaluating the target at the
 * instant its light left it.
 */
package org.obtenex.model.observer;

import org.obtenex.model.ModelException;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.StateVector;

public class AstrometricObserver extends GeometricObserver {

    public AstrometricObserver(String name, ReferenceNode origin) {
        super(name, origin);
    }

    protected Observation getObservation(ReferenceNode node, JulianDate time) throws ModelException {
        Observation observation = super.getObservation(node, time);

        StateVector ourState = observation.getBaseState();
        StateVector remoteState = observation.getRemoteState();
        TimeInterval newLightTime = ObserverTools.getLightTravelTime(ourState, remoteState);
        TimeInterval prevLightTime;
        // Each pass fetches the target at time minus the current light time and recomputes the
        // light time against the fixed observer state; it stops once the relative change is at
        // most 0.001, so a 0.01-day light time must move by under 0.00001 days.
        do {
            JulianDate emissionTime = time.minus(newLightTime);
            remoteState = getRootState(node, emissionTime);
            prevLightTime = newLightTime;
            newLightTime = ObserverTools.getLightTravelTime(ourState, remoteState);
        } while (Math.abs(newLightTime.inDays() - prevLightTime.inDays()) / prevLightTime.inDays() > 0.001);
        
        observation.setRemoteState(remoteState);
        observation.setLightTime(newLightTime);
        return observation;
    }

}
