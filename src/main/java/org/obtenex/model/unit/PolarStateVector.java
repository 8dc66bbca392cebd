package org.obtenex.model.unit;

/**
 * A class representing the position and velocity of a vehicle in polar coordinates, including the polar-position
 * and polar-velocity.
 *
 */
public class PolarStateVector {
  /**
   * The zero vector.
   */
  public static final PolarStateVector ZERO_VECTOR = new PolarStateVector(
      PolarPosition.ZERO_POSITION, PolarVelocity.ZERO_VELOCITY);

  /**
   * The polar-position.
   */
  protected PolarPosition pp;

  /**
   * The polar-velocity.
   */
  protected PolarVelocity pv;

  /**
   * Constructor.
   *
   * @param state StateVector
   */
  public PolarStateVector(final StateVector state) {
    final Position p = state.getPosition();
    final Velocity v = state.getVelocity();
    // The contains checks are needed because the getters return zero constants for absent parts.
    // Without them, an absent position would become a real zero position.
    pp = state.containsPosition() ? new PolarPosition(p) : null;
    // pp may be null here, and then PolarVelocity keeps only the speed magnitude.
    pv = state.containsVelocity() ? new PolarVelocity(v, pp) : null;
  }

  /**
   * Constructor.
   *
   * @param pp PolarPosition
   * @param pv PolarVelocity
   */
  public PolarStateVector(final PolarPosition pp, final PolarVelocity pv) { //NOPMD
    this.pp = pp;
    this.pv = pv;
  }

  /**
   * Get the polar-position.
   *
   * @return PolarPosition
   */
  public PolarPosition getPolarPosition() {
    return pp;
  }

  /**
   * Get the polar-velocity.
   *
   * @return PolarVelocity
   */
  public PolarVelocity getPolarVelocity() {
    return pv;
  }

  /**
   * Convert the polar state to a cartesian coordinate state.
   *
   * @return StateVector
   */
  public StateVector toCartesian() {
    final Position p = pp == null ? null : pp.toCartesian();
    // Velocity conversion needs the position, so with pp null the velocity comes back null.
    final Velocity v = pv == null ? null : pv.toCartesian(pp);
    return new StateVector(p, v);
  }

  /**
   * Textual representation.
   *
   * @return String
   */
  @Override
  public String toString() {
    return "Polar position: " + pp + "\n Polar velocity: " + pv + "\n";
  }

}
