/*
 * Measures, as seen from the umbral vertex F2, the angle between the centres of the shadowing and
 * shadowed bodies less the sum of their apparent radii, so a zero marks the two discs touching
 * from outside. Each call builds a fresh ShadowGeometry centred on the shadowed body, reads
 * positions from it, then subtracts the radii; derivative reads velocities from the same geometry.
 * Equal illuminating and shadowing radii make ShadowGeometry throw InternalError.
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
public class FunctionShadowUmbraExternalAngle extends ObserverFunctionImpl<Angle> {
  /**
   * Its origin must be a Body: ShadowGeometry casts it and uses it as both the shadowed body and
   * the frame origin.
   */
  private Observer shadowedBodyObserver;
  private Body shadowingBody;
  private Body illuminatingBody;

  public FunctionShadowUmbraExternalAngle(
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

  /**
   * Nothing is cached, so each evaluation recomputes light time, states and radii at jd.
   */
  public Angle evaluate(JulianDate jd) throws ModelException {
    ShadowGeometry geometry = new ShadowGeometry(observer, shadowedBodyObserver, shadowingBody, illuminatingBody, jd);

    // <SHADOWING - F2 - SHADOWED "Shadowing Angle">
    Vector3 positionShadowing = geometry.getStateShadowing().getPosition().getVector();
    // The shadowed body is the geometry's origin, so this is the position of the null state.
    Vector3 positionShadowed = geometry.getStateShadowed().getPosition().getVector();
    Vector3 positionF2 = geometry.getF2State().getPosition().getVector();
    Angle shadowingF2Shadowed = Vector3.angleABC(positionShadowing, positionF2, positionShadowed);

    // semi-diameter (radius) of the bodies, as seen from F2
    Angle radiusShadowing = ObserverTools.getRadius(geometry.getRadiusShadowing(), positionF2.distanceTo(positionShadowing));
    Angle radiusShadowed = ObserverTools.getRadius(geometry.getRadiusShadowed(), positionF2.distanceTo(positionShadowed));

    // Example: a 2.0° separation with radii 0.5° and 0.3° gives 1.2°; zero means the limbs touch
    // externally, and a negative value means the discs overlap.
    return shadowingF2Shadowed.minus(radiusShadowed).minus(radiusShadowing);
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
    // This is the rate of the centre angle at F2, taken from the three positions and velocities;
    // the radius terms of evaluate do not enter it.
    Angle shadowingF2ShadowedVelocity =
      Vector3.angleABCDerivative(positionShadowing, velocityShadowing, positionF2, velocityF2, positionShadowed, velocityShadowed);

    return shadowingF2ShadowedVelocity;
  }
}
