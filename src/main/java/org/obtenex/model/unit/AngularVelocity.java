package org.obtenex.model.unit;

import org.obtenex.model.math.Vector3;

/**
 * Angular Velocity: a rotation rate expressed as a three-dimensional vector.
 *
 * When state-vectors are concatenated, the angular velocity of the upstream state contributes a linear velocity
 * at the position of the downstream state (see {@link #linearVelocityAtPosition(Position)}).
 *
 */
public class AngularVelocity {
  /**
   * The zero angular-velocity constant.
   */
  public static final AngularVelocity ZERO_ANGULAR_VELOCITY = new AngularVelocity(0, 0, 0);

  /**
   * The underlying representation of the angular velocity.
   */
  private Vector3 v;

  /**
   * Constructor.
   *
   * @param v Vector3
   */
  public AngularVelocity(final Vector3 v) { //NOPMD
    this.v = v;
  }

  /**
   * Constructor.
   *
   * @param vx double
   * @param vy double
   * @param vz double
   */
  public AngularVelocity(final double vx, final double vy, final double vz) {  //NOPMD
    v = new Vector3(vx, vy, vz);
  }

  /**
   * Invert this angular-velocity. invert(ω) == -ω;
   *
   * @return AngularVelocity
   */
  public AngularVelocity invert() {
    return new AngularVelocity(v.negative());
  }

  /**
   * Add two angular velocities. A null argument is treated as absent.
   *
   * @param a AngularVelocity
   * @param b AngularVelocity
   * @return AngularVelocity
   */
  public static AngularVelocity add(final AngularVelocity a, final AngularVelocity b) {
    // Returns the other argument itself, not a copy; two nulls give null.
    if (a == null) {
      return b;
    } else if (b == null) {
      return a;
    }
    return new AngularVelocity(a.v.add(b.v));
  }

  /**
   * Add three angular velocities. A null argument is treated as absent.
   *
   * @param a AngularVelocity
   * @param b AngularVelocity
   * @param c AngularVelocity
   * @return AngularVelocity
   */
  public static AngularVelocity add(final AngularVelocity a, final AngularVelocity b, final AngularVelocity c) {
    // Nulls are dropped by delegating to the two-argument form, so only three nulls give null.
    if (a == null) {
      return add(b, c);
    } else if (b == null) {
      return add(a, c);
    } else if (c == null) {
      return add(a, b);
    }
    return new AngularVelocity(a.v.add(b.v).add(c.v));
  }

  /**
   * Get the implied linear-velocity of an object-point at the specified position, i.e. the cross product of this
   * angular velocity with the position vector.
   *
   * @param pos Position, or null
   * @return Velocity, or null if the position is null
   */
  public Velocity linearVelocityAtPosition(final Position pos) {
    // A missing position gives a missing velocity, not a zero one, so an absent part stays absent.
    if (pos == null) {
      return null;
    }
    // The argument order is (ω, r), giving ω × r; swapping them flips the sign. With the usual
    // cross product, ω = (0,0,2) and r = (3,0,0) give (0,6,0).
    return new Velocity(Vector3.crossProduct(v, pos.getVector()));
  }

  /**
   * Get the underlying Vector3 representation.
   *
   * @return Vector3
   */
  Vector3 getVector() {                  // NOPMD
    return v;
  }

  /**
   * Textual representation.
   *
   * @return String
   */
  public String toString() {
    return v.toString();
  }

  /**
   * The zero angular-velocity.
   *
   * @return AngularVelocity
   */
  public static AngularVelocity nullAngularVelocity() {
    // Returns the shared constant, the same instance on every call.
    return ZERO_ANGULAR_VELOCITY;
  }
}
