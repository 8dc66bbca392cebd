package org.obtenex.analysis.stock;

import org.obtenex.analysis.function.ObserverFunctionImpl;
import org.obtenex.model.ModelException;
import org.obtenex.model.body.Body;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.observer.ObserverTools;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;

/**
 * Shadow Penumbra External Angle function - calculates external
 * angular separation between the shadowing body (Moon) and 
 * penumbral point F1 as seen in the same plane as the umbral body. 
 * <p/>
 * Negative values of function evaluation indicate penumbral internal
 * contacts; positive values - penumbral external contacts; 
 * zero value - penumbral overlapping contact. 
 */
public class FunctionShadowPenumbraExternalAngle extends ObserverFunctionImpl<Angle> {
    
    private Observer shadowedBodyObserver;
    private Body shadowingBody;
    /**
     * ShadowGeometry receives the shadowing body before the illuminating body here; keep that
     * order when changing either call.
     */
    private Body illuminatingBody;
    
    /**
     * Create new instance of shadow penumbra external angle function  
     * @param observer calculations observer
     * @param shadowedBodyObserver observes the shadow to calculate angles from
     * @param shadowingBody body that shadows (eclipses) the umbral body
     * @param illuminatingBody body that illuminates the shadowing body 
     * @param minMonotonicRange interval for which function guaranteed to be monotonic
     */
    public FunctionShadowPenumbraExternalAngle(Observer observer, Observer shadowedBodyObserver, 
            Body shadowingBody, Body illuminatingBody, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);

        this.shadowedBodyObserver = shadowedBodyObserver;
        this.shadowingBody = shadowingBody;
        this.illuminatingBody = illuminatingBody;
    }

    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {

        ShadowGeometry geometry = new ShadowGeometry(
                observer, shadowedBodyObserver, shadowingBody, illuminatingBody, jd);
        
        Vector3 positionShadowing = geometry.getStateShadowing().getPosition().getVector();
        Vector3 positionShadowed = geometry.getStateShadowed().getPosition().getVector();
        // All three positions come from one geometry at one time, so the angle at F1 is taken at a
        // single instant.
        Vector3 positionF1 = geometry.getF1State().getPosition().getVector();
        
        // Shadowing body - F1 - Shadowed body angle
        Angle shadowingF1Shadowed = Vector3.angleABC(
                positionShadowing, positionF1, positionShadowed);

        // radii of the shadowing and shadowed bodies
        // (as seen from F1)
        Angle radiusShadowing = ObserverTools.getRadius(geometry.getRadiusShadowing(), positionF1.distanceTo(positionShadowing));
        // Angular radii as seen from F1, from each body's radius and its distance to F1; they
        // change as F1 moves.
        Angle radiusShadowed = ObserverTools.getRadius(geometry.getRadiusShadowed(), positionF1.distanceTo(positionShadowed));
        
        // Calculate the result function
        Angle result = shadowingF1Shadowed.minus(radiusShadowed).minus(radiusShadowing);
        
        // Example: angle 1.00°, shadowed radius 0.50°, shadowing radius 0.30° give 0.20°, which is
        // positive and so an external contact. Zero means the edges just meet.
        return result;
    }

    @Override
    public Angle derivative(JulianDate jd) throws ModelException {

        // Rebuilt for this time with the same argument order as evaluate.
        ShadowGeometry geometry = new ShadowGeometry(
                observer, shadowedBodyObserver, shadowingBody, illuminatingBody, jd);
        
        Vector3 positionShadowing = geometry.getStateShadowing().getPosition().getVector();
        Vector3 positionShadowed = geometry.getStateShadowed().getPosition().getVector();
        Vector3 positionF1 = geometry.getF1State().getPosition().getVector();
        
        Vector3 velocityShadowing = geometry.getStateShadowing().getVelocity().getVector();
        Vector3 velocityShadowed = geometry.getStateShadowed().getVelocity().getVector();
        // F1 moves along with the bodies, so its velocity enters the rate just like theirs.
        Vector3 velocityF1 = geometry.getF1State().getVelocity().getVector();
        
        // derivative of angle between shadowing body, F1 point and shadowed body
        Angle shadowingF1ShadowedVelocity = Vector3.angleABCDerivative(
                positionShadowing, velocityShadowing, 
                positionF1, velocityF1,
                positionShadowed, velocityShadowed);

        // Only the rate of the angle at F1 is returned; changes in the two angular radii are not
        // included.
        return shadowingF1ShadowedVelocity;
    }
}
