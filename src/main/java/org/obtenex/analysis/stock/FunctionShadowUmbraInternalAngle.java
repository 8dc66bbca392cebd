/*
 * Measures, as seen from the umbral vertex F2, the angle between the centres of the shadowing and
 * shadowed bodies less the difference of their apparent radii, so a zero marks the smaller disc
 * touching the larger one's limb from inside. It matches the external-contact function except that
 * it subtracts the radius difference instead of the sum. Both functions rebuild a ShadowGeometry
 * on every call.
 */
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
 * Finds shadow umbra contact lines.
 */
public class FunctionShadowUmbraInternalAngle extends ObserverFunctionImpl<Angle> {
  /**
   * Its origin is cast to Body by ShadowGeometry and becomes the frame origin, so it must be a
   * Body.
   */
  private Observer shadowedBodyObserver;
  private Body shadowingBody;
  private Body illuminatingBody;

  public FunctionShadowUmbraInternalAngle(
      Observer observer,
      Observer shadowedBodyObserver,
      Body shadowingBody,
      Body illuminatingBody,
      TimeInterval minMonotonicRange)
  {
    super(observer, minMonotonicRange);
    this.shadowedBodyObserver = shadowedBodyObserver;
    this.shadowingBody = shadowingBody;
    this.illuminatingBody = illuminatingBody;
  }

  public Angle evaluate(JulianDate jd) throws ModelException {
    ShadowGeometry geometry = new ShadowGeometry(observer, shadowedBodyObserver, shadowingBody, illuminatingBody, jd);

    // <SHADOWING - F2 - SHADOWED "Shadowing Angle">
    Vector3 positionShadowing = geometry.getStateShadowing().getPosition().getVector();
    Vector3 positionShadowed = geometry.getStateShadowed().getPosition().getVector();
    // getF2State throws InternalError when the illuminating and shadowing radii are equal, because
    // its formulas divide by the ratio minus one.
    Vector3 positionF2 = geometry.getF2State().getPosition().getVector();
    Angle shadowingF2Shadowed = Vector3.angleABC(positionShadowing, positionF2, positionShadowed);

    // semi-diameter (radius) of the bodies, as seen from F2
    Angle radiusShadowing = ObserverTools.getRadius(geometry.getRadiusShadowing(), positionF2.distanceTo(positionShadowing));
    Angle radiusShadowed = ObserverTools.getRadius(geometry.getRadiusShadowed(), positionF2.distanceTo(positionShadowed));
    // The difference is absolute, so it does not matter which body looks larger from F2.
    Angle radiusDiff = Angle.absoluteDifference(radiusShadowing, radiusShadowed);

    // Example: a separation of 0.4° with radii 0.5° and 0.3° gives 0.2°; the result is zero when
    // the smaller disc is internally tangent and negative once it lies wholly inside.
    return shadowingF2Shadowed.minus(radiusDiff);
  }

  public Angle derivative(JulianDate jd) throws ModelException {
    ShadowGeometry geometry = new ShadowGeometry(observer, shadowedBodyObserver, shadowingBody, illuminatingBody, jd);

    // <SHADOWING - F2 - SHADOWED "Shadowing Angle">
    Vector3 positionShadowing = geometry.getStateShadowing().getPosition().getVector();
    Vector3 positionShadowed = geometry.getStateShadowed().getPosition().getVector();
    Vector3 positionF2 = geometry.getF2State().getPosition().getVector();

    Vector3 velocityShadowing = geometry.getStateShadowing().getVelocity().getVector();
    Vector3 velocityShadowed = geometry.getStateShadowed().getVelocity().getVector();
    Vector3 velocityF2 = geometry.getF2State().getVelocity().getVector();
    // As in the external function, only the centre angle is differentiated here.
    Angle shadowingF2ShadowedVelocity =
      Vector3.angleABCDerivative(positionShadowing, velocityShadowing, positionF2, velocityF2, positionShadowed, velocityShadowed);

    return shadowingF2ShadowedVelocity;
  }
}
