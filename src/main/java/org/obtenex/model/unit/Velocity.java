package org.obtenex.model.unit;

import org.obtenex.model.math.Vector3;
import org.obtenex.model.time.TimeInterval;

/**
 * Represents the velocity of a vehicle relative to a Cartesian (X,Y,Z) axial system.
 *
 */
public class Velocity {
  /**
   * Zero velocity, ie null velocity.
   */
  public static final Velocity ZERO_VELOCITY = new Velocity(0, 0, 0);

  /**
   * The underlying vector representation of the velocity.
   */
  private Vector3 v;

  /**
   * Constructor.
   *
   * @param v Vector3
   */
  public Velocity(final Vector3 v) {
    this.v = v;
  }

  /**
   * Constructor. This signature is provided to allow easy access to the velocity vector.
   * The x component of the velocity vector.
   * The y component of the velocity vector.
   * The z component of the velocity vector.
   *
   * @param vx double
   * @param vy double
   * @param vz double
   */
  public Velocity(final double vx, final double vy, final double vz) {
    v = new Vector3(vx, vy, vz);
  }

  /**
   * Invert this velocity by flipping the sign of all vector coordinates. invert(v) = -1 * v;
   *
   * @return Velocity
   */
  public Velocity invert() {
    // For example, (1,-2,0) becomes (-1,2,0).
    return new Velocity(v.negative());
  }

  /**
   * Add two velocities. A null argument is treated as absent.
   *
   * @param a Velocity
   * @param b Velocity
   * @return Velocity
   */
  public static Velocity add(final Velocity a, final Velocity b) {
    // Returns the other argument itself, not a new Velocity; two nulls give null.
    if (a == null) {
      return b;
    } else if (b == null) {
      return a;
    }
    return new Velocity(a.v.add(b.v));
  }

  /**
   * Add velocity to this velocity and return a new velocity.
   *
   * @param vel Velocity
   * @return Velocity
   */
  public Velocity add(final Velocity vel) {
    // With vel null, this same instance is returned.
    return add(this, vel);
  }

  /**
   * Add three velocities. A null argument is treated as absent.
   *
   * @param a Velocity
   * @param b Velocity
   * @param c Velocity
   * @return Velocity
   */
  public static Velocity add(final Velocity a, final Velocity b, final Velocity c) {
    // Nulls are dropped through the two-argument form, so add(null, null, c) returns c.
    if (a == null) {
      return add(b, c);
    } else if (b == null) {
      return add(a, c);
    } else if (c == null) {
      return add(a, b);
    }
    return new Velocity(a.v.add(b.v).add(c.v));
  }

  /**
   * Calculates the distance-travelled by multiplying the velocity vector by the TimeInterval in seconds.
   * @param ti TimeInterval
   * @return Position
   */
  public Position distanceTravelled(final TimeInterval ti) {
    // ti must not be null. The result takes v as a per-second rate: v = (2,0,0) over 3 s gives
    // (6,0,0).
    final Vector3 result = v.multiply(ti.inSeconds());
    return new Position(result);
  }

  /**
   * Scales the velocity-vector by 'factor', and returns the scaled velocity.
   *
   * @param factor double
   * @return Velocity
   */
  public Velocity multiply(final double factor) {
    // For example, (1,0,-2) times -0.5 gives (-0.5,0,1).
    return new Velocity(v.multiply(factor));
  }

  /**
   * Get the underlying vector representation of the velocity.
   *
   * @return Vector3
   */
  public Vector3 getVector() {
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
   * Returns the Zero-Velocity.
   * @return Velocity
   */
  public static Velocity nullVelocity() {
    // Returns the shared constant instance.
    return ZERO_VELOCITY;
  }
}
