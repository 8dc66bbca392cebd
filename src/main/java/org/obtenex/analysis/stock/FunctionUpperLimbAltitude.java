/*
 * Gives the altitude of a target's upper limb as seen from an observer: the polar elevation of the
 * target's centre plus its apparent radius, while derivative returns the centre's elevation rate.
 */
package org.obtenex.analysis.stock;

import org.obtenex.analysis.function.ObserverFunctionImpl;
import org.obtenex.model.ModelException;
import org.obtenex.model.body.Body;
import org.obtenex.model.body.Shape;
import org.obtenex.model.math.Angle;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.PolarStateVector;

/**
 * Function evaluates to the altitude to the apparent "top" or upper limb of
 * the target, when viewed from the specified observer.
 */
public class FunctionUpperLimbAltitude extends ObserverFunctionImpl<Angle> {
  private Body target;

  public FunctionUpperLimbAltitude(
      Observer observer,
      Body target,
      TimeInterval minMonotonicRange)
  {
    super(observer, minMonotonicRange);
    this.target = target;
  }

  public Angle evaluate(JulianDate jd) throws ModelException {
    PolarStateVector polarState = observer.getState(target, jd).toPolar();
    Shape shape = observer.getShape(target, jd);
    // This is the apparent radius the shape returns for a zero angle argument.
    Angle radius = shape.getRadius(Angle.ZERO_ANGLE);
    Angle altitude = polarState.getPolarPosition().getPolarVector().getPhi();
    // Example: a centre at -0.25° with a 0.26° radius gives 0.01°, so the limb is just above zero
    // altitude.
    return altitude.plus(radius);
  }

  public Angle derivative(JulianDate jd) throws ModelException {
    // Differentiate altitude
    PolarStateVector polarState = observer.getState(target, jd).toPolar();
    // This is the phi rate of the polar velocity; the shape's radius is treated as constant here.
    Angle altitudalVelocity = polarState.getPolarVelocity().getPolarVector().getPhi();
    return altitudalVelocity;
  }
}
