/*
 * Reports the target's azimuth as seen by the observer at a Julian date, and its rate. Both
 * methods convert the observer's state of the target to polar form on each call and read one
 * component, so they share no state.
 */
package org.obtenex.analysis.stock;

import org.obtenex.analysis.function.ObserverFunctionImpl;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Angle;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.PolarStateVector;

/**
 * Azimuth of the target as seen by the observer.  
 */
public class FunctionAzimuth extends ObserverFunctionImpl<Angle> {

    private ReferenceNode target;

    public FunctionAzimuth(Observer observer, ReferenceNode target, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.target = target;
    }
    
    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {
        PolarStateVector polarState = observer.getState(target, jd).toPolar();
        return polarState.getPolarPosition().getAzimuth();
    }

    @Override
    public Angle derivative(JulianDate jd) throws ModelException {
        PolarStateVector polarState = observer.getState(target, jd).toPolar();
        // The rate comes from the polar velocity built in the same conversion, so it matches the
        // azimuth that evaluate returns.
        return polarState.getPolarVelocity().getAzimuthRate();
    }
}
