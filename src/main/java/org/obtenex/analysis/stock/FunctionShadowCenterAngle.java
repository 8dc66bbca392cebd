package org.obtenex.analysis.stock;

import org.obtenex.analysis.function.ObserverFunctionImpl;
import org.obtenex.model.ModelException;
import org.obtenex.model.body.Body;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;

/**
 * Return a function calculating the angle between the vertex
 * of the shadow cone and the center of the shadowed (umbral) body 
 * (for internal solar eclipse: Moon - Sun axis) 
 * as seen by the shadowed body.
 * For internal solar eclipses we get negative values
 * before the center line, zero at the center line, 
 * and positive values following the center line.
 * The function can be used to find the center line event.
 * <p/>
 * The function calculates the "D" geometric parameter. 
 */
public class FunctionShadowCenterAngle extends ObserverFunctionImpl<Angle> {

    /**
     * A second observer on the shadowed body supplies that body's side of the geometry.
     */
    private Observer shadowedBodyObserver;
    private Body illuminatingBody;
    private Body shadowingBody;
    
    public FunctionShadowCenterAngle(Observer observer, Observer shadowedBodyObserver, 
            Body illuminatingBody, Body shadowingBody, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.shadowedBodyObserver = shadowedBodyObserver;
        this.illuminatingBody = illuminatingBody;
        this.shadowingBody = shadowingBody;
    }

    /**
     * The geometry is rebuilt for each time and nothing is cached between calls. Arguments go
     * illuminating body first, then shadowing body.
     */
    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {

        // for given JD calculate "D" geometric parameter for solar eclipse

        ShadowGeometry geometry = new ShadowGeometry(
                observer, shadowedBodyObserver, illuminatingBody, shadowingBody, jd);
        
        // Illuminating body - shadowing body - shadowed body angle
        Angle iss = Vector3.angleABC(
                geometry.getStateIlluminating().getPosition().getVector(),
                geometry.getStateShadowing().getPosition().getVector(),
                geometry.getStateShadowed().getPosition().getVector());

        // "D" parameter
        Angle result = Angle.HALF_ANGLE.minus(iss);
        
        // Vertex at the shadowing body. D is zero when that angle equals HALF_ANGLE, and its sign
        // tells which side of the centre line the shadowed body is on.
        return result;
    }

    @Override
    public Angle derivative(JulianDate jd) throws ModelException {

        ShadowGeometry geometry = new ShadowGeometry(
                observer, shadowedBodyObserver, illuminatingBody, shadowingBody, jd);

        // Needs the velocity as well as the position of each body, since all three move.
        Angle diss = Vector3.angleABCDerivative(
                geometry.getStateIlluminating().getPosition().getVector(), geometry.getStateIlluminating().getVelocity().getVector(),
                geometry.getStateShadowing().getPosition().getVector(), geometry.getStateShadowing().getVelocity().getVector(),
                geometry.getStateShadowed().getPosition().getVector(), geometry.getStateShadowed().getVelocity().getVector());
        
        // the constant term drops out, so the derivative is the negated angle rate
        return diss.negated();
    }
}
