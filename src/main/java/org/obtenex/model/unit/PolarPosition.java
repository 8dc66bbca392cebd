package org.obtenex.model.unit;

import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Distance;
import org.obtenex.model.math.PolarVector3;

/**
 * The PolarPosition represents a position in three dimensions, using a spherical-polar coordinate system.
 *
 * The polar-position represents a position vector with respect to the origin of the cartesian frame.
 *
 */
public class PolarPosition {
  /**
   * The zero polar coordinate, ie (0,0,0).
   */
  public static final PolarPosition ZERO_POSITION = new PolarPosition(PolarVector3.ZERO_VECTOR);

  /**
   * The underlying representation of the polar position.
   */
  private PolarVector3 v;

  /**
   * Constructor.
   *
   * @param v PolarVector3
   */
  public PolarPosition(final PolarVector3 v) { //NOPMD
    this.v = v;
  }

  /**
   * Constructor.
   *
   * @param theta Angle
   * @param phi Angle
   * @param distance Distance
   */
  public PolarPosition(final Angle theta, final Angle phi, final Distance distance) { //NOPMD
    // Argument order is theta, phi, then distance, as passed on to PolarVector3.
    v = new PolarVector3(theta, phi, distance);
  }

  /**
   * Constructor.
   *
   * @param p The cartesian position; its origin is taken as the polar origin.
   */
  public PolarPosition(final Position p) {
    // p must not be null, since it is dereferenced here. The polar origin is the cartesian origin,
    // so toCartesian maps back to the same vector.
    v = new PolarVector3(p.getVector());
  }

  /**
   * Convert to a cartesian coordinate.
   *
   * @return Position
   */
  public Position toCartesian() {
    // Builds a new Position on each call.
    return new Position(v.toCartesian());
  }

  /**
   * Get the underlying polar-vector.
   *
   * @return PolarVector3
   */
  public PolarVector3 getPolarVector() {
    return v;
  }

  /**
   * Get the length of the underlying polar-vector.
   *
   * @return Distance
   */
  public Distance getDistance() {
    // The radial length of the vector from the origin.
    return v.getLength();
  }

  /**
   * θPolar.
   *
   * @return Angle
   */
  public Angle getTheta() {
    return v.getTheta();
  }

  /**
   * ΦPolar.
   *
   * @return Angle
   */
  public Angle getPhi() {
    return v.getPhi();
  }

  /**
   * Azimuth.
   *
   * @return Angle
   */
  public Angle getAzimuth() {
    return v.getAzimuth();
  }

  /**
   * Elevation.
   *
   * @return Angle
   */
  public Angle getElevation() {
    return v.getElevation();
  }

  /**
   * Textual representation.
   *
   * @return String
   */
  public String toString() {
    return v.toString();
  }
}
