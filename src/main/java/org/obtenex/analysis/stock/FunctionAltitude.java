/*
 * Gives the target's phi coordinate, as seen by the observer, as a function of Julian date,
 * together with its time rate. Both evaluate and derivative ask the observer for a fresh state and
 * convert it to polar form, so no state is kept between calls or dates.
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
 * Altitude ('phi' value of position polar coordinate) of the
 * target as seen by the observer.  
 */
public class FunctionAltitude extends ObserverFunctionImpl<Angle> {

    private ReferenceNode target;

    public FunctionAltitude(Observer observer, ReferenceNode target, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.target = target;
    }
    
    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {
        PolarStateVector polarState = observer.getState(target, jd).toPolar();
        Angle altitude = polarState.getPolarPosition().getPhi();
        return altitude;
    }

    @Override
    public Angle derivative(JulianDate jd) throws ModelException {
        PolarStateVector polarState = observer.getState(target, jd).toPolar();
        // Reads the phi rate from the same polar conversion that evaluate uses, so the value and
        // the rate refer to one coordinate.
        Angle altitudalVelocity = polarState.getPolarVelocity().getPhiRate();
        return altitudalVelocity;
    }
}
