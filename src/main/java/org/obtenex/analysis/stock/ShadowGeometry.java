package org.obtenex.analysis.stock;

import org.obtenex.model.ModelException;
import org.obtenex.model.body.Body;
import org.obtenex.model.body.Shape;
import org.obtenex.model.math.Distance;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.observer.ObserverTools;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;
import org.obtenex.model.unit.Velocity;

/**
 * Holds a snapshot of the shadow geometry at one time. The shadowed body is the origin, and radii
 * are physical distances. F1 and F2 are derived from it.
 */
class ShadowGeometry {
  private Body shadowedBody;
  private StateVector stateShadowing;
  private StateVector stateIlluminating;

  private Distance radiusShadowed;
  private Distance radiusShadowing;
  private Distance radiusIlluminating;

  /**
   * ShadowGeometry constructor.
   */
  public ShadowGeometry(
      Observer observer,
      Observer shadowedBodyObserver,
      Body shadowingBody,
      Body illuminatingBody,
      JulianDate jd)
    throws ModelException
  {
    // the perspective of the shadowedBodyObserver is at the shadowed body
    shadowedBody = (Body) shadowedBodyObserver.getOrigin();

    // state of shadowed body, from the regular observer's perspective
    StateVector stateShadowed = observer.getState(shadowedBody, jd);

    // Wait One Light Time Duration
    TimeInterval lightTime = ObserverTools.getLightTravelTime(stateShadowed);
    // The shadowed body seen at jd reflects light that left it one light time earlier. So the
    // shadowing and illuminating bodies are sampled at that earlier instant.
    JulianDate shadowedBodyTime = jd.minus(lightTime);

    // state of shadowing (or occulting) body, from the shadowed body perspective
    stateShadowing = shadowedBodyObserver.getState(shadowingBody, shadowedBodyTime);

    // state of illuminating (or occulted) body, from the shadowed body perspective
    stateIlluminating = shadowedBodyObserver.getState(illuminatingBody, shadowedBodyTime);

    // physical radius of bodies (i.e. semi-diameters)
    Shape shapeShadowed = observer.getShape(shadowedBody, jd);
    // An angular semi-diameter and the distance together give a physical radius. This lets radii
    // seen from different observers be compared in the F1/F2 ratios.
    radiusShadowed = ObserverTools.getRadius(shapeShadowed.getAngularDiameter().half(), stateShadowed.getPosition().distanceToOrigin());

    Shape shapeShadowing = shadowedBodyObserver.getShape(shadowingBody, shadowedBodyTime);
    radiusShadowing = ObserverTools.getRadius(shapeShadowing.getAngularDiameter().half(), stateShadowing.getPosition().distanceToOrigin());

    Shape shapeIlluminating = shadowedBodyObserver.getShape(illuminatingBody, shadowedBodyTime);
    radiusIlluminating = ObserverTools.getRadius(shapeIlluminating.getAngularDiameter().half(), stateIlluminating.getPosition().distanceToOrigin());
  }

  /**
   * The shadowed body is the origin of this geometry, so its state is the null state.
   */
  public StateVector getStateShadowed() {
    return StateVector.NULL_STATE;
  }

  public StateVector getStateShadowing() {
    return stateShadowing;
  }

  public StateVector getStateIlluminating() {
    return stateIlluminating;
  }

  public Distance getRadiusShadowed() {
    return radiusShadowed;
  }

  public Distance getRadiusShadowing() {
    return radiusShadowing;
  }

  public Distance getRadiusIlluminating() {
    return radiusIlluminating;
  }

  /**
   * First centerline locus.
   * Note: we could further refine this function to return an Ellipse type rather than
   * just a StateVector.
   */
  public StateVector getF1State() {
    // compute ratio
    double radiusRatio = getRadiusIlluminating().toDouble() / getRadiusShadowing().toDouble();

    // compute F1
    Vector3 positionShadowing = getStateShadowing().getPosition().getVector();
    Vector3 positionIlluminating = getStateIlluminating().getPosition().getVector();
    Vector3 shadowingIlluminatingDiff = positionIlluminating.translate(positionShadowing.negative());

    // F1 splits the shadowing-to-illuminating segment in proportion to the radii. With a radius
    // ratio of 3, F1 lies 1/4 of the way from the shadowing body.
    Vector3 shadowingF1Diff = shadowingIlluminatingDiff.scale(1 / (radiusRatio + 1));
    Vector3 positionF1 = positionShadowing.add(shadowingF1Diff);

    Vector3 velocityShadowing = getStateShadowing().getVelocity().getVector();
    Vector3 velocityIlluminating = getStateIlluminating().getVelocity().getVector();
    Vector3 shadowingIlluminatingVelocityDiff = velocityIlluminating.translate(velocityShadowing.negative());

    // The velocity uses the same fixed coefficient as the position. The ratio is treated as
    // constant, so any change in the radii is not included.
    Vector3 shadowingF1VelocityDiff = shadowingIlluminatingVelocityDiff.scale(1 / (radiusRatio + 1));
    Vector3 velocityF1 = velocityShadowing.add(shadowingF1VelocityDiff);

    Position p = new Position(positionF1);
    Velocity v = new Velocity(velocityF1);
    return new StateVector(p, v);
  }

  /**
   * Second centerline locus.
   * Note: we could further refine this function to return an Ellipse type rather than
   * just a StateVector.
   */
  public StateVector getF2State() {
    // compute ratio
    double radiusRatio = getRadiusIlluminating().toDouble() / getRadiusShadowing().toDouble();
    // With equal radii the tangent lines are parallel and there is no apex. The test is exact, so
    // ratios merely close to 1 yield a very distant F2.
    if (radiusRatio == 1.0) {
      throw new InternalError("Case when radius ratio == 1 is currently unsupported.");
    }

    // compute F2
    Vector3 positionShadowing = getStateShadowing().getPosition().getVector();
    Vector3 positionIlluminating = getStateIlluminating().getPosition().getVector();
    Vector3 shadowingIlluminatingDiff = positionIlluminating.translate(positionShadowing.negative());

    Vector3 positionF2 = null;
    if (radiusRatio > 1.0) {
      // When illuminating is larger, F2 is the umbra apex behind the shadowing body, at distance
      // D/(ratio−1). For example, ratio 3 with D = 4 puts F2 2 units behind.
      Vector3 f2ShadowingDiff = shadowingIlluminatingDiff.scale(1 / (radiusRatio - 1));
      positionF2 = positionShadowing.add(f2ShadowingDiff.negative());
    }
    else if (radiusRatio < 1.0) {
      // When illuminating is smaller, F2 lies beyond the illuminating body at D/(1/ratio − 1). For
      // example, ratio 0.5 puts it one full D beyond.
      Vector3 illuminatingF2Diff = shadowingIlluminatingDiff.scale(1 / ((1 / radiusRatio) - 1));
      positionF2 = positionIlluminating.add(illuminatingF2Diff);
    }

    Vector3 velocityShadowing = getStateShadowing().getVelocity().getVector();
    Vector3 velocityIlluminating = getStateIlluminating().getVelocity().getVector();
    Vector3 shadowingIlluminatingVelocityDiff = velocityIlluminating.translate(velocityShadowing.negative());

    Vector3 velocityF2 = null;
    // These branches mirror the position branches, so the velocity is the exact time derivative
    // for a fixed ratio.
    if (radiusRatio > 1.0) {
      Vector3 f2ShadowingVelocityDiff = shadowingIlluminatingVelocityDiff.scale(1 / (radiusRatio - 1));
      velocityF2 = velocityShadowing.add(f2ShadowingVelocityDiff.negative());
    }
    else if (radiusRatio < 1.0) {
      Vector3 illuminatingF2VelocityDiff = shadowingIlluminatingVelocityDiff.scale(1 / ((1 / radiusRatio) - 1));
      velocityF2 = velocityIlluminating.add(illuminatingF2VelocityDiff);
    }

    Position p = new Position(positionF2);
    Velocity v = new Velocity(velocityF2);
    return new StateVector(p, v);
  }
}
