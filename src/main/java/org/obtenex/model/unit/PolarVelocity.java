package org.obtenex.model.unit;

import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Distance;
import org.obtenex.model.math.PolarVector3;
import org.obtenex.model.math.Vector3;

/**
 * Represents the velocity of a vehicle relative to the polar coordinate system, expressed as rates of the polar
 * components at a given polar position.
 *
 */
public class PolarVelocity {
  /**
   * The zero-velocity vector.
   */
  public static final PolarVelocity ZERO_VELOCITY = new PolarVelocity(
      Angle.ZERO_ANGLE, Angle.ZERO_ANGLE, Distance.ZERO_DISTANCE);

  /**
   * The underlying polar-vector representation of the polar-velocity.
   */
  private PolarVector3 polv;

  /**
   * Constructor.
   *
   * @param v Velocity in the cartesian frame
   * @param p PolarPosition based on the cartesian frame origin
   */
  public PolarVelocity(final Velocity v, final PolarPosition p) {
    // v must not be null, since both branches dereference it.
    if (p == null) {
      // Without a position there is no local polar frame, so both angle rates are zero and the
      // length holds the speed. For example, v = (3,4,0) gives angles 0 and length 5.
      polv = new PolarVector3(Angle.newFromRadians(0.0), Angle.newFromRadians(0.0), v.getVector().distanceToOrigin());
    } else {
      // The components become rates of theta, phi and distance at p, so the same p must later be
      // given to toCartesian.
      polv = p.getPolarVector().polarize(v.getVector());
    }
  }

  /**
   * Constructor.
   *
   * @param thetaV Angle
   * @param phiV Angle
   * @param radialV Distance
   */
  public PolarVelocity(final Angle thetaV, final Angle phiV, final Distance radialV) {
    polv = new PolarVector3(thetaV, phiV, radialV);
  }

  /**
   * Convert the polar velocity to cartesian velocity.
   *
   * @param pp PolarPosition in polar-coordinates based upon the cartesian origin
   * @return Velocity
   */
  public Velocity toCartesian(final PolarPosition pp) {
    // Without a position no cartesian velocity can be formed, and null is returned even for the
    // zero velocity.
    if (pp == null) {
      return null;
    }

    // depolarize reverses polarize taken at the same position.
    final Vector3 v = pp.getPolarVector().depolarize(polv);
    return new Velocity(v);
  }

  /**
   * Get the polar-velocity vector.
   *
   * @return PolarVector3
   */
  public PolarVector3 getPolarVector() {
    return polv;
  }

  /**
   * Get distance rate.
   *
   * @return Distance
   */
  public Distance getDistanceRate() {
    return polv.getLength();
  }

  /**
   * Get theta-polar rate.
   *
   * @return Angle
   */
  public Angle getThetaRate() {
    return polv.getTheta();
  }

  /**
   * Get phi-polar rate.
   *
   * @return Angle
   */
  public Angle getPhiRate() {
    return polv.getPhi();
  }

  /**
   * Get azimuth rate.
   *
   * @return Angle
   */
  public Angle getAzimuthRate() {
    return polv.getAzimuth();
  }

  /**
   * Get elevation rate.
   *
   * @return Angle
   */
  public Angle getElevationRate() {
    return polv.getElevation();
  }

  /**
   * Textual representation.
   *
   * @return String
   */
  public String toString() {
    return polv.toString();
  }

  /**
   * Test.
   *
   * @param args String[]
   */
  public static void main(final String[] args) {
    final Velocity v      = new Velocity(28336.207080794273, -39119.644423151185, -17786.27511229032);
    final Position cp     = new Position(-3.05006291244447E11, -1.974913045258648E11, -8.50424019703646E10);
    final PolarPosition p = new PolarPosition(cp);

    // Prints the distance of cp from the origin, then that of cp plus v.
    System.out.println(cp.distanceToOrigin());
    System.out.println(cp.getVector().add(v.getVector()).distanceToOrigin());

    final PolarVelocity pv = new PolarVelocity(v, p);
    System.out.println("pv = " + pv);
  }
}
