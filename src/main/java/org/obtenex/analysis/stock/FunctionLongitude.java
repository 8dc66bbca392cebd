/*
 * Provides the target's theta coordinate (longitude), as seen by the observer at a Julian date,
 * and its rate. Each method fetches the observer's state of the target and converts it to polar
 * form on every call. No value is kept between calls, and the angle is returned as the conversion
 * gives it, with no extra normalization.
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
 * Longitude ('theta' value of position polar coordinate) of the
 * target as seen by the observer.  
 */
public class FunctionLongitude extends ObserverFunctionImpl<Angle> {

    private ReferenceNode target;

    public FunctionLongitude(Observer observer, ReferenceNode target, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.target = target;
    }
    
    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {
        PolarStateVector polarState = observer.getState(target, jd).toPolar();
        return polarState.getPolarPosition().getTheta();
    }

    @Override
    public Angle derivative(JulianDate jd) throws ModelException {
        PolarStateVector polarState = observer.getState(target, jd).toPolar();
        return polarState.getPolarVelocity().getThetaRate();
    }
}
