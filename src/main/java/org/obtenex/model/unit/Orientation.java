package org.obtenex.model.unit;

import org.obtenex.model.math.Matrix3x3;
import org.obtenex.model.math.Vector3;

/**
 * Represents the orientation of one frame with respect to another as a Matrix3x3 rotation matrix.
 *
 */
public class Orientation {
  /**
   * The zero orientation, i.e. the identity rotation.
   */
  public static final Orientation ZERO_ORIENTATION = new Orientation(new Matrix3x3(1.0));

  /**
   * The underlying orientation representation, a three-dimensional Rotation-Matrix.
   */
  private Matrix3x3  m;

  /**
   * Constructor.
   *
   * @param m RotationMatrix
   */
  public Orientation(final Matrix3x3 m) { //NOPMD
    this.m = m;
  }

  /**
   * Constructor.
   *
   * @param rotationVector Vector3
   */
  public Orientation(final Vector3 rotationVector) { //NOPMD
    this(new Matrix3x3(rotationVector));
  }

  /**
   * Invert the orientation (the transpose of the rotation matrix).
   *
   * @return Orientation
   */
  public Orientation invert() {
    // The transpose equals the inverse only while m is orthonormal, as a rotation matrix is.
    return new Orientation(m.transpose());
  }

  /**
   * Rotate a position using the current orientation.
   *
   * @param p Position
   * @return Position
   */
  public Position rotate(final Position p) {
    // Null in gives null out, as in the velocity and angular-velocity forms.
    if (p == null) {
      return null;
    }
    return new Position(Matrix3x3.multiply(m, p.getVector()));
  }

  /**
   * Concatenate two orientations, returning a new Orientation. The concatenation is NOT commutative.
   *
   * @param o Orientation
   * @return Orientation
   */
  public Orientation rotate(final Orientation o) {
    // A null orientation acts as the identity, and this same instance is returned.
    if (o == null) {
      return this;
    }
    // The product m·o applies o first and then m to any vector rotated by the result, so
    // a.rotate(b) and b.rotate(a) differ in general.
    return new Orientation(Matrix3x3.multiply(m, o.m));
  }

  /**
   * Rotate a velocity using the current orientation.
   *
   * @param v Velocity
   * @return Velocity
   */
  public Velocity rotate(final Velocity v) {
    if (v == null) {
      return null;
    }
    return new Velocity(Matrix3x3.multiply(m, v.getVector()));
  }

  /**
   * Rotate an Angular Velocity using the current orientation.
   *
   * @param v AngularVelocity
   * @return AngularVelocity
   */
  public AngularVelocity rotate(final AngularVelocity v) {
    if (v == null) {
      return null;
    }
    return new AngularVelocity(Matrix3x3.multiply(m, v.getVector()));
  }

  /**
   * Textual representation.
   *
   * @return String
   */
  public String toString() {
    return m.toString();
  }

  /**
   * The zero (identity) orientation.
   *
   * @return Orientation
   */
  public static Orientation nullOrientation() {
    return ZERO_ORIENTATION;
  }
}
