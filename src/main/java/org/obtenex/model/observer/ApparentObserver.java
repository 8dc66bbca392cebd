/*
 * Refines an astrometric observation by displacing the observed target by the distance the
 * observer moves during the light travel time.
 */
package org.obtenex.model.observer;

import org.obtenex.model.ModelException;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;

public class ApparentObserver extends AstrometricObserver {

    public ApparentObserver(String name, ReferenceNode origin) {
        super(name, origin);
    }

    /**
     * Only the remote position changes: observer velocity times light time is added to it, while
     * remote velocity, orientation and angular velocity are copied across, and base state and
     * light time stay as the superclass set them.
     */
    protected Observation getObservation(ReferenceNode node, JulianDate time) throws ModelException {
        Observation observation = super.getObservation(node, time);

        StateVector ourState = observation.getBaseState();
        StateVector remoteState = observation.getRemoteState();
        TimeInterval lightTime = observation.getLightTime();

        Position ourDistanceTravelled = ourState.getVelocity().distanceTravelled(lightTime);
        Position newPosition = Position.add(remoteState.getPosition(), ourDistanceTravelled);
        StateVector remoteApparentState = new StateVector(newPosition, remoteState.getVelocity(), remoteState
                .getOrientation(), remoteState.getAngularVelocity());
        
        observation.setRemoteState(remoteApparentState);
        return observation;
    }
    

}
