package org.obtenex.model.unit;

/**
 * The statevector represents the position, velocity, orientation and angular velocity
 * of an object-point relative to a parent frame. Statevectors can be appended to one another.
 *
 */
public class StateVector {
  /**
   * Position of this statevector relative to the frame it is appended to. NULL means no positional change.
   */
  protected Position p;

  /**
   * Velocity of this statevector.
   */
  protected Velocity v;

  /**
   * Orientation of this statevector. The additional rotation applied to statevectors appended to this one.
   */
  protected Orientation o;

  /**
   * Angular Velocity of this statevector.
   */
  protected AngularVelocity av;

  /**
   * NULL STATEVECTOR constant, with all components absent.
   */
  public static final StateVector NULL_STATE = new StateVector();

  /**
   * Constructor
   * @param p Position
   * @param v Velocity
   * @param o Orientation
   * @param av AngularVelocity
   */
  public StateVector(final Position p, final Velocity v, final Orientation o, final AngularVelocity av) {  //NOPMD
    this.p  = p;
    this.v  = v;
    this.o  = o;
    this.av = av;
  }

  /**
   * Constructor
   * @param  other StateVector to be copied
   */
  public StateVector(final StateVector other) {
    // Shares the component objects of other, so nothing is deep-copied.
    this(other.p, other.v, other.o, other.av);
  }

  /**
   * Constructor:
   * @param p Position
   * @param v Velocity
   */
  public StateVector(final Position p, final Velocity v) {  //NOPMD
    this(p, v, null, null);
  }

  /**
   * Constructor:
   * @param p Position
   * @param o Orientation
   */
  public StateVector(final Position p, final Orientation o) { //NOPMD
    this(p, null, o, null);
  }

  /**
   * Constructor
   * @param p Position
   */
  public StateVector(final Position p) {
    this(p, null, null, null);
  }

  /**
   * Constructor
   * @param o Orientation
   */
  public StateVector(final Orientation o) {
    this(null, null, o, null);
  }

  /**
   * Constructor
   *
   * @param o  Orientation
   * @param av AngularVelocity
   */
  public StateVector(final Orientation o, final AngularVelocity av) { //NOPMD
    this(null, null, o, av);
  }

  /**
   * Private null constructor
   */
  private StateVector() {
    this(null, null, null, null);
  }

  /**
   * Get the applied AngularVelocity, or the zero angular velocity if absent.
   * @return AngularVelocity
   */
  public AngularVelocity getAngularVelocity() {
    // The getters substitute zero constants, so use the contains methods to tell an absent part
    // from a zero one.
    return av != null ? av : AngularVelocity.ZERO_ANGULAR_VELOCITY;
  }

  /**
   * Get the supplied Orientation, or the zero orientation if absent.
   * @return Orientation
   */
  public Orientation getOrientation() {
    return  o != null ? o:  Orientation.ZERO_ORIENTATION;
  }

  /**
   * Get the supplied Position, or the zero position if absent.
   * @return Position
   */
  public Position getPosition() {
    return p != null ? p : Position.ZERO_POSITION;
  }

  /**
   * Get the supplied Velocity, or the zero velocity if absent.
   * @return Velocity
   */
  public Velocity getVelocity() {
    return v != null ? v : Velocity.ZERO_VELOCITY;
  }

  /**
   * Return if position exists in element.
   *
   * @return boolean
   */
  public boolean containsPosition() {
    return p != null;
  }

  /**
   * Return if velocity exists in element.
   * @return boolean
   */
  public boolean containsVelocity() {
    return v != null;
  }

  /**
   * Return if orientation exists in element.
   * @return boolean
   */
  public boolean containsOrientation() {
    return o != null;
  }

  /**
   * Return if angular velocity exists in element.
   * @return boolean
   */
  public boolean containsAngularVelocity() {
    return av != null;
  }

  /**
   * Generate a new stateVector which represents the reversal of this one: each component is inverted and,
   * if an orientation is present, the results are rotated by the inverted orientation.
   *
   * @return StateVector
   */
  public StateVector  reverse() {
    // Each part is negated first, and absent parts stay null.
    final Position invPos = (p  == null) ? null : p.invert();

    final Velocity  invVel   = (v  == null) ? null : v.invert();
    final Orientation  invOrient   = (o  == null) ? null : o.invert();
    final AngularVelocity invAngVel   = (av == null) ? null : av.invert();

    // The reversed spin's linear velocity is taken at the negated, unrotated position, before the
    // rotation below. With the usual cross product, p = (1,0,0) and av = (0,0,1) give spinVel =
    // (0,1,0).
    final Velocity spinVel       = (invAngVel == null) ? null : invAngVel.linearVelocityAtPosition(invPos);

    final Position    finalPos;
    final Velocity    finalVel;
    final Orientation finalOrient;
    final AngularVelocity finalAvec;

    {
      if (invOrient == null) {
        finalPos    = invPos;
        finalVel    = Velocity.add(spinVel, invVel);
        finalOrient = invOrient;
        finalAvec   = invAngVel;
      } else {
        // Everything is rotated by the inverted orientation, including the summed velocity. That
        // orientation also becomes the result's orientation.
        finalPos    = invOrient.rotate(invPos);
        finalVel    = invOrient.rotate(Velocity.add(spinVel, invVel));
        finalOrient = invOrient;
        finalAvec   = invOrient.rotate(invAngVel);
      }
    }
    return new StateVector(finalPos, finalVel, finalOrient, finalAvec);
  }

  /**
   * Append a statevector to this one, creating a combined statevector. The components of the next statevector
   * are rotated by this orientation, if present, and this angular velocity adds a linear velocity at the
   * appended position.
   * @param next the next vector to be appended to the end of this one
   * @return StateVector
   */
  public StateVector append(final StateVector next) {
    // A null next returns this same instance, not a copy.
    if (next == null) {
      return this;
    }

    // Fields are read directly, not through the getters, so absent parts stay null. The getters
    // would turn them into zero constants and make them present in the result.
    final Position    pos2     = next.p;
    final Velocity    vel2     = next.v;
    final Orientation ori2     = next.o;
    final AngularVelocity avec2 = next.av;

    final Position finalPos;
    final Orientation finalOrient;
    final Velocity finalVel;
    final AngularVelocity finalAv;

    // Without an orientation, next's parts are used unrotated and next's orientation becomes the
    // result's.
    if (o == null) {
      finalPos    = Position.add(p, pos2);
      finalOrient = ori2;
      finalAv     = AngularVelocity.add(av, avec2);
      // Example: p = (1,0,0), av = (0,0,1) and next p = (0,2,0) give position (1,2,0) and velocity
      // av × pos2 = (-2,0,0).
      finalVel    = Velocity.add(v, av == null ? null : av.linearVelocityAtPosition(pos2), vel2);
    }  else {
      // Next's position is brought into this state's parent frame by rotating it by o before p is
      // added.
      finalPos    = Position.add(p, o.rotate(pos2));
      finalOrient = o.rotate(ori2);
      finalAv     = AngularVelocity.add(av, o.rotate(avec2));
      // The lever arm for av is the rotated pos2, the same vector that was added to p.
      finalVel    = Velocity.add(v,
          av == null ? null : av.linearVelocityAtPosition(o.rotate(pos2)),
          o.rotate(vel2));
    }

    return new StateVector(finalPos, finalVel, finalOrient, finalAv);
  }

  /**
   * Convert the Cartesian-state to a polar-state.
   *
   * @return PolarStateVector
   */
  public PolarStateVector toPolar() {
    return new PolarStateVector(this);
  }

  /**
   * Returns the nullstate value.
   * @return StateVector
   */
  public static StateVector nullState() {
    return NULL_STATE;
  }

  /**
   * Reverses the provided state, or null if the state is null.
   * @param state The state to be reversed.
   * @return StateVector
   */
  public static StateVector reverse(final StateVector state) {
    return (state == null) ? null : state.reverse();
  }

  /**
   * Coalesce two state-vector into a new state-vector.
   * The coalesce is NOT commutative.
   * @param first The first state vector, possibly null.
   * @param second The second state vector, possibly null.
   * @return StateVector
   */
  public static StateVector coalesce(final StateVector first, final StateVector second) {
    // A null first returns second itself, which may also be null.
    return first == null ? second : first.append(second);
  }

  /**
   * Textual representation.
   * @return String
   */
  public String toString() {
    return new StringBuilder()
      .append("Position: ").append((p == null) ? null : p.toString()).append("\n")
      .append("Velocity: ").append((v == null) ? null : v.toString()).append("\n")
      .append("Orientation: ").append((o == null) ? null : o.toString()).append("\n")
      .append("AngularVelocity: ").append((av == null) ? null : av.toString())
      .toString();
  }
}
