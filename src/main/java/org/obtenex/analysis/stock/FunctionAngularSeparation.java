/*
 * Measures the angle between the directions to two reference nodes as seen by the observer, and
 * its rate of change, at a given Julian date. Each call fetches both targets' states from the
 * observer, converts them to polar form and passes the polar vectors to PolarVector3 helpers.
 * Nothing is cached, so the two methods can be called in any order.
 */
package org.obtenex.analysis.stock;

import org.obtenex.analysis.function.ObserverFunctionImpl;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.PolarVector3;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.PolarStateVector;

/**
 * Angular separation (arc-like distance) between the 
 * target bodies as seen by the observer. 
 */
public class FunctionAngularSeparation extends ObserverFunctionImpl<Angle> {

    private ReferenceNode target1;
    private ReferenceNode target2;

    public FunctionAngularSeparation(Observer observer, ReferenceNode target1, ReferenceNode target2, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.target1 = target1;
        this.target2 = target2;
    }

    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {
        PolarStateVector polarStateA = observer.getState(target1, jd).toPolar();
        PolarStateVector polarStateB = observer.getState(target2, jd).toPolar();
        Angle relativeDistance = PolarVector3.angularSeparation(polarStateA.getPolarPosition().getPolarVector(), polarStateB.getPolarPosition().getPolarVector());
        return relativeDistance;
    }

    @Override
    public Angle derivative(JulianDate jd) throws ModelException {
        PolarStateVector polarStateA = observer.getState(target1, jd).toPolar();
        PolarStateVector polarStateB = observer.getState(target2, jd).toPolar();
        // The rate needs both positions and both velocities, passed as a position-then-velocity
        // pair for the first target and then for the second; changing the order inside a pair
        // would pass a velocity where a position is expected.
        Angle relativeVelocity = PolarVector3.angularSeparationDerivative(
                polarStateA.getPolarPosition().getPolarVector(), polarStateA.getPolarVelocity().getPolarVector(), 
                polarStateB.getPolarPosition().getPolarVector(), polarStateB.getPolarVelocity().getPolarVector());
        return relativeVelocity;
    }
}
