/*
 * Mutable package-level record of one observation: observer base state, target remote state and
 * light time, which observer subclasses overwrite as they layer corrections.
 */
package org.obtenex.model.observer;

import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.StateVector;

class Observation {

    protected StateVector baseState;

    protected StateVector remoteState;

    protected TimeInterval lightTime;

    Observation(StateVector baseState, StateVector remoteState, TimeInterval lightTime) {
        this.baseState = baseState;
        this.remoteState = remoteState;
        this.lightTime = lightTime;
    }

    void setBaseState(StateVector baseState) {
        this.baseState = baseState;
    }

    StateVector getBaseState() {
        return baseState;
    }

    void setRemoteState(StateVector remoteState) {
        this.remoteState = remoteState;
    }

    StateVector getRemoteState() {
        return remoteState;
    }

    TimeInterval getLightTime() {
        return lightTime;
    }

    void setLightTime(TimeInterval lightTime) {
        this.lightTime = lightTime;
    }

    /**
     * Reverses the base state and appends the remote state, the same reverse-then-join pattern
     * PathFinder uses to express a target relative to a base.
     */
    StateVector getCoalescedState() {
        StateVector ourReversedState = baseState.reverse();
        return ourReversedState.append(remoteState);
    }

}
