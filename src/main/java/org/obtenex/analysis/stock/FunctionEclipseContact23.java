package org.obtenex.analysis.stock;

import org.obtenex.analysis.function.ObserverFunctionImpl;
import org.obtenex.model.ModelException;
import org.obtenex.model.body.Body;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.PolarVector3;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.PolarStateVector;

/**
 * Internal Eclipse Contact function (calculates angle "2-3").
 * Roots of this function (i.e., crossing zero) correspond to 
 * internal and total eclipse contact event. 
 */
public class FunctionEclipseContact23 extends ObserverFunctionImpl<Angle> {

    private Body target1;
    private Body target2;
    
    public FunctionEclipseContact23(Observer observer, Body target1, Body target2, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.target1 = target1;
        this.target2 = target2;
    }

    /**
     * Same inputs as the external contact function, but the radius difference is subtracted
     * instead of the sum.
     */
    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {
        
        // get polar states for both bodies
        PolarStateVector polarStateA = observer.getState(target1, jd).toPolar();
        PolarStateVector polarStateB = observer.getState(target2, jd).toPolar();
        
        // get angular separation between the 
        // bodies as seen by the observer
        Angle centersSeparation = PolarVector3.angularSeparation(
                polarStateA.getPolarPosition().getPolarVector(), 
                polarStateB.getPolarPosition().getPolarVector());
        
        // get angular radii of the bodies 
        // as seen by the observer
        Angle radius1 = observer.getShape(target1, jd).getRadius(Angle.ZERO_ANGLE);
        // The absolute difference below makes the result independent of which body is larger.
        Angle radius2 = observer.getShape(target2, jd).getRadius(Angle.ZERO_ANGLE);
        
        // absolute difference of the radii
        Angle radiusDiff = Angle.absoluteDifference(radius1, radius2);
        
        // angular separation between centers minus radius difference
        Angle surfaceSeparation = centersSeparation.minus(radiusDiff);

        // result will evaluate to zero when internal or total 
        // eclipse contact occurs 
        return surfaceSeparation;
    }

    @Override
    public Angle derivative(JulianDate jd) throws ModelException {
        
        // get polar states for both bodies
        PolarStateVector polarStateA = observer.getState(target1, jd).toPolar();
        PolarStateVector polarStateB = observer.getState(target2, jd).toPolar();

        // As with the 1-4 contact, only the rate of the centre separation is returned; radius
        // changes are left out.
        Angle relativeVelocity = PolarVector3.angularSeparationDerivative(
                polarStateA.getPolarPosition().getPolarVector(), polarStateA.getPolarVelocity().getPolarVector(), 
                polarStateB.getPolarPosition().getPolarVector(), polarStateB.getPolarVelocity().getPolarVector());
        
        // Example for evaluate: centres 0.05°, radii 0.27° and 0.26° give 0.05 − 0.01 = 0.04°.
        // Zero means the smaller disc touches the larger from inside; negative means it lies fully
        // within.
        return relativeVelocity;
    }
}
