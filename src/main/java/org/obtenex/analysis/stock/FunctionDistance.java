/*
 * Gives the distance from the observer to the target at a Julian date, plus a rate-like companion
 * value. Each call converts the observer's state of the target to polar form, and evaluate takes
 * the length of the polar position vector.
 */
package org.obtenex.analysis.stock;

import org.obtenex.analysis.function.ObserverFunctionImpl;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Distance;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.PolarStateVector;

/**
 * Distance of the target as seen by the observer.
 */
public class FunctionDistance extends ObserverFunctionImpl<Distance> {

    private ReferenceNode target;

    public FunctionDistance(Observer observer, ReferenceNode target, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.target = target;
    }

    @Override
    public Distance evaluate(JulianDate jd) throws ModelException {
        PolarStateVector polarState = observer.getState(target, jd).toPolar();
        Distance distance = polarState.getPolarPosition().getPolarVector().getLength();
        return distance;
    }

    @Override
    public Distance derivative(JulianDate jd) throws ModelException {
        PolarStateVector polarState = observer.getState(target, jd).toPolar();
        // The companion value is the length of the polar velocity vector from the same conversion,
        // and it is returned in the same Distance type as the value.
        Distance radialVelocity = polarState.getPolarVelocity().getPolarVector().getLength();
        return radialVelocity;
    }
}
