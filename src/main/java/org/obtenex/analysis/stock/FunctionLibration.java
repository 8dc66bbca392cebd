/*
 * Computes a libration angle: the observer's direction as seen from the target, in longitude
 * (theta) or latitude (phi), with the axis chosen once at construction. Both methods take the
 * observer's state of the target and reverse it, so the position points from the target to the
 * observer. They then convert it to polar form and read the chosen axis.
 */
package org.obtenex.analysis.stock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.analysis.function.ObserverFunctionImpl;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Angle;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.PolarPosition;
import org.obtenex.model.unit.PolarVelocity;
import org.obtenex.model.unit.StateVector;

/**
 * Libration value (in longitude - Theta axis, or in latitude - Phi axis)
 * of the target in the coordinate system of the observer body.
 * Libration values are normalized to the <-PI, PI> range.
 */
public class FunctionLibration extends ObserverFunctionImpl<Angle> {
    
    private static Log LOG = LogFactory.getLog(FunctionLibration.class);

    public static final int IN_LONGITUDE = 1;
    public static final int IN_LATITUDE = 2;

    private ReferenceNode target;
    /**
     * Holds IN_LONGITUDE or IN_LATITUDE; the constructor rejects any other value, which is why the
     * switches below need no default and never leave the result null.
     */
    private int axis;

    public FunctionLibration(Observer observer, ReferenceNode target, TimeInterval minMonotonicRange, int axis) {
        super(observer, minMonotonicRange);
        
        if (axis != IN_LONGITUDE && axis != IN_LATITUDE) {
            throw new IllegalArgumentException("Unknown axis: " + axis);
        }
        
        this.target = target;
        this.axis = axis;
    }

    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {
        
        // Writes a debug log entry on every call, before any state is fetched.
        LOG.debug("Calc function libration evaluate for " + jd);
        
        // get polar state vector of observer in the system 
        // of reference of the target. 
        StateVector state = observer.getState(target, jd);
        state = state.reverse();
        PolarPosition pp = new PolarPosition(state.getPosition());
        
        Angle result = null;
        
        switch (axis) {
        case IN_LONGITUDE:
            // Only evaluate normalizes its angle; derivative returns the rate without wrapping it.
            result = pp.getTheta().normalize_PitoPi();
            break;
        case IN_LATITUDE:
            result = pp.getPhi().normalize_PitoPi();
            break;
        }
        
        return result;
    }

    @Override
    public Angle derivative(JulianDate jd) throws ModelException {

        LOG.debug("Calc function libration derivative for " + jd);        

        // get polar state vector
        StateVector state = observer.getState(target, jd);
        state = state.reverse();
        PolarPosition pp = new PolarPosition(state.getPosition());
        // The polar velocity is built from the reversed cartesian velocity and the polar position
        // just computed, so the rates refer to the same reversed direction that evaluate uses.
        PolarVelocity pv = new PolarVelocity(state.getVelocity(), pp);
        
        Angle result = null;

        switch (axis) {
        case IN_LONGITUDE:
            result = pv.getThetaRate();
            break;
        case IN_LATITUDE:
            result = pv.getPhiRate();
            break;
        }
        
        return result;
        
    }

}
