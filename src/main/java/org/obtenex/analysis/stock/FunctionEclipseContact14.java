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
 * External Eclipse Contact function (calculates angle "1-4").  
 * Roots of this function (i.e., crossing zero) correspond to 
 * external eclipse contact event. 
 */
public class FunctionEclipseContact14 extends ObserverFunctionImpl<Angle> {

    private Body target1;
    private Body target2;
    
    public FunctionEclipseContact14(Observer observer, Body target1, Body target2, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.target1 = target1;
        this.target2 = target2;
    }

    /**
     * Positive while the discs are apart, zero at external contact, negative while they overlap.
     */
    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {
        
        // get polar states for both bodies
        PolarStateVector polarStateA = observer.getState(target1, jd).toPolar();
        // Both bodies are seen from the same observer, so the separation and the radii share one
        // viewpoint.
        PolarStateVector polarStateB = observer.getState(target2, jd).toPolar();
        
        // get angular separation between the 
        // bodies as seen by the observer
        Angle centersSeparation = PolarVector3.angularSeparation(
                polarStateA.getPolarPosition().getPolarVector(), 
                polarStateB.getPolarPosition().getPolarVector());
        
        // get angular radii of the bodies 
        // as seen by the observer
        Angle radius1 = observer.getShape(target1, jd).getRadius(Angle.ZERO_ANGLE);
        // Both radii are taken at the same time as the positions, so the zero crossing uses the
        // apparent sizes at that moment.
        Angle radius2 = observer.getShape(target2, jd).getRadius(Angle.ZERO_ANGLE);
        
        // subtract radii, gives "external surface separation"
        Angle surfaceSeparation = centersSeparation.minus(radius1).minus(radius2);

        // result evaluates to zero when contact occurs
        return surfaceSeparation;
    }

    /**
     * The rate returned is that of the centre separation alone; changes in the apparent radii are
     * not included.
     */
    @Override
    public Angle derivative(JulianDate jd) throws ModelException {
        
        // get polar states for both bodies
        PolarStateVector polarStateA = observer.getState(target1, jd).toPolar();
        PolarStateVector polarStateB = observer.getState(target2, jd).toPolar();

        // calculate derivative results
        Angle relativeVelocity = PolarVector3.angularSeparationDerivative(
                polarStateA.getPolarPosition().getPolarVector(), polarStateA.getPolarVelocity().getPolarVector(), 
                polarStateB.getPolarPosition().getPolarVector(), polarStateB.getPolarVelocity().getPolarVector());
        
        // Example for evaluate: centres 0.60°, radii 0.27° and 0.26° give 0.07°, so the discs are
        // still apart.
        return relativeVelocity;
    }
}
