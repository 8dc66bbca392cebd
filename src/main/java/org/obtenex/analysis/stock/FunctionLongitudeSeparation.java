/*
 * Measures the absolute difference in theta between two targets as seen by the observer, and its
 * rate, at a Julian date. Each method converts both targets' states to polar form and passes the
 * theta components to Angle helpers. When the second target is null, the polar zero vector is used
 * in its place.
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
 * Longitudinal separation (arc along the Theta axis) 
 * between the two target bodies as seen by the observer.
 * If the second target is not specified or null the
 * separation between the first target and the observer
 * coordinate origin will be calculated. 
 */
public class FunctionLongitudeSeparation extends ObserverFunctionImpl<Angle> {

    private ReferenceNode target1;
    /**
     * May be null; the three-argument constructor sets it that way.
     */
    private ReferenceNode target2;
    
    public FunctionLongitudeSeparation(Observer observer, ReferenceNode target1, ReferenceNode target2, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.target1 = target1;
        this.target2 = target2;
    }

    public FunctionLongitudeSeparation(Observer observer, ReferenceNode target1, TimeInterval minMonotonicRange) {
        this(observer, target1, null, minMonotonicRange);
    }

    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {
        PolarStateVector polarStateA = observer.getState(target1, jd).toPolar();
        // With no second target, the first target's theta is compared with the theta of
        // PolarStateVector.ZERO_VECTOR instead of a second body.
        PolarStateVector polarStateB = target2 != null ? observer.getState(target2, jd).toPolar() : PolarStateVector.ZERO_VECTOR;
        Angle longitudeDistance = Angle.absoluteDifference(polarStateA.getPolarPosition().getPolarVector().getTheta(), polarStateB.getPolarPosition().getPolarVector().getTheta());
        return longitudeDistance;
    }

    @Override
    public Angle derivative(JulianDate jd) throws ModelException {
        PolarStateVector polarStateA = observer.getState(target1, jd).toPolar();
        PolarStateVector polarStateB = target2 != null ? observer.getState(target2, jd).toPolar() : PolarStateVector.ZERO_VECTOR;
        // The derivative helper takes each target's theta and the theta of its polar velocity as a
        // value-then-rate pair, first target then second; for a missing second target, the zero
        // vector supplies both members of its pair.
        Angle diffChangeRate = Angle.absoluteDifferenceDerivative(
                polarStateA.getPolarPosition().getPolarVector().getTheta(), polarStateA.getPolarVelocity().getPolarVector().getTheta(), 
                polarStateB.getPolarPosition().getPolarVector().getTheta(), polarStateB.getPolarVelocity().getPolarVector().getTheta());
        return diffChangeRate;
    }

}
