package org.obtenex.model.unit;

import org.obtenex.model.math.Distance;
import org.obtenex.model.math.Vector3;

/**
 * Represents the position of a point using the Cartesian coordinate system of X, Y, Z.
 *
 * It is assumed that the point-origin is the common origin of the co-ordinate system.
 *
 */
public class Position {
  /**
   * The x position is 0.000, y position is 0.0000, z position is 0.0000.
   */
  public static final Position ZERO_POSITION = new Position(0, 0, 0);

  /**
   * The underlying representation, represents the X,Y,Z coordinate of the position wrto the common origin.
   */
  private Vector3 v;

  /**
   * Constructor.
   *
   * @param v Vector3
   */
  public Position(final Vector3 v) { //NOPMD pass Vector3 directly
    this.v = v;
  }

  /**
   * Constructor. This signature is provided to allow easy access to the position vector.
   * The x component of the position vector.
   * The y component of the position vector.
   * The z component of the position vector.
   *
   * @param x double
   * @param y double
   * @param z double
   */
  public Position(final double x, final double y, final double z) {
    this(new Vector3(x, y, z));
  }

  /**
   * Invert this position. invert(p) = -1 * p;
   *
   * @return Position
   */
  public Position invert() {
    // Gives the vector from this point back to the origin; for example, (1,2,3) becomes
    // (-1,-2,-3).
    return new Position(v.negative());
  }

  /**
   * Add two positions. A null argument is treated as absent.
   *
   * @param a Position
   * @param b Position
   * @return Position
   */
  public static Position add(final Position a, final Position b) {
    // Returns the other argument itself, not a new Position. Two nulls give null, so an absent
    // position stays absent when combined.
    if (a == null) {
      return b;
    } else if (b == null) {
      return a;
    }
    return new Position(a.v.add(b.v));
  }

  /**
   * Add a position to this position and return a new position value.
   *
   * @param pos Position
   * @return Position
   */
  public Position add(final Position pos) {
    // this is never null, so the result is never null; a null pos returns this same instance.
    return add(this, pos);
  }

  /**
   * Add three positions. A null argument is treated as absent.
   *
   * @param a Position
   * @param b Position
   * @param c Position
   * @return Position
   */
  public static Position add(final Position a, final Position b, final Position c) {
    // Each null is dropped through the two-argument form: add(null, a, null) returns a, and only
    // three nulls give null.
    if (a == null) {
      return add(b, c);
    } else if (b == null) {
      return add(a, c);
    } else if (c == null) {
      return add(a, b);
    }
    return new Position(a.v.add(b.v).add(c.v));
  }

  /**
   * Calculate the distance-to-origin of the position.
   *
   * @return Distance
   */
  public Distance distanceToOrigin() {
    return this.v.distanceToOrigin();
  }

  /**
   * Calculates the distance between this and p2.
   *
   * @param p2 The second position; if null, the distance to the origin is returned
   * @return Distance
   */
  public Distance distanceTo(final Position p2) {
    // A null p2 is measured as the origin.
    if (p2 == null) {
      return this.distanceToOrigin();
    }
    return v.distanceTo(p2.v);
  }

  /**
   * Multiply the position-vector by 'factor' and returns a new 'scaled' position.
   *
   * @param factor double
   * @return Position
   */
  public Position multiply(final double factor) {
    // For example, (1,-2,3) scaled by 2 gives (2,-4,6).
    return new Position(v.multiply(factor));
  }

  /**
   * Get the underlying Vector3 representation of the position.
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
   * The zero-position.
   * @return Position
   */
  public static Position zeroPosition() {
    // Returns the shared constant instance, not a fresh zero.
    return ZERO_POSITION;
  }
}
