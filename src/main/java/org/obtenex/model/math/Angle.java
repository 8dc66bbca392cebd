package org.obtenex.model.math;

/**
 * Angle. Internally, the angle is stored in radians.
 */
public class Angle implements Numeric {

    private static final long serialVersionUID = -8625647882349118554L;
    private static final double D2PI = 2.0 * Math.PI;
    public static final Angle ZERO_ANGLE = new Angle(0.0);
    public static final Angle RIGHT_ANGLE = new Angle(Math.PI / 2);
    public static final Angle HALF_ANGLE = new Angle(Math.PI);
    public static final Angle FULL_ANGLE = new Angle(D2PI);

    /**
     * Instances never change after construction, since no method writes radians outside the
     * constructor. The shared constants and the instance returned by abs() can therefore be handed
     * out freely.
     */
    private double radians;

    protected Angle(double radians) {
        this.radians = radians;
    }

    public double getRadians() {
        return radians;
    }

    public double getDegrees() {
        return Math.toDegrees(radians);
    }

    public static Angle newFromRadians(double radians) {
        return new Angle(radians);
    }

    public static Angle newFromDegrees(double degrees) {
        return new Angle(Math.toRadians(degrees));
    }

    public Angle plus(Angle a) {
        return new Angle(radians + a.radians);
    }

    public Angle minus(Angle a) {
        return new Angle(radians - a.radians);
    }

    /**
     * This overload satisfies Numeric, but it rejects every Numeric type other than Angle at run
     * time.
     */
    public Angle plus(Numeric a) {
        if (!(a instanceof Angle))
            throw new IllegalArgumentException("Cannot add non-angle to angle");
        return plus((Angle) a);
    }

    public Angle minus(Numeric a) {
        if (!(a instanceof Angle))
            throw new IllegalArgumentException(
                    "Cannot subtract non-angle to angle");
        return minus((Angle) a);
    }

    /**
     * Returns the absolute value of the angle
     */
    public Angle abs() {
        // Returns this same instance when the angle is already non-negative. NaN fails the test
        // and comes back as a new NaN angle.
        if (radians >= 0.0)
            return this;
        else
            return new Angle(-radians);
    }

    /**
     * Returns the negative of the angle
     */
    public Angle negated() {
        return new Angle(-radians);
    }

    /**
     * Divide an angle by a factor of 2
     */
    public Angle half() {
        return new Angle(radians * 0.5);
    }

    /**
     * IMPORTANT: the % operator is not a true modulo as sometimes negative
     * numbers are returned. The general formula for this is
     * 
     * ((x % y) + y) % y
     * 
     * but we take advantage of simplification tricks to arrive at the code
     * below
     */
    public Angle normalize0to2Pi() {
        return new Angle(normalize0to2Pi(radians));
    }

    /**
     * The result lies in [0, 2pi). Java's % keeps the sign of the dividend, so -pi/2 % 2pi is
     * -pi/2, and adding 2pi turns it into 3pi/2.
     */
    public static double normalize0to2Pi(double radians) {
        // Important: the % operator is not a true modulo as sometimes negative
        // numbers are returned. We have to add our period to the result because
        // of that.
        double w = radians % D2PI;
        if (w < 0) {
            w += D2PI;
        }

        return w;
    }

    public Angle normalize_PitoPi() {
        return new Angle(normalize_PitoPi(radians));
    }

    /**
     * w already has the sign of radians, so one shift of 2pi toward zero is enough. Example: 3pi/2
     * gives -pi/2. An input of exactly pi maps to -pi, and -pi maps to +pi.
     */
    public static double normalize_PitoPi(double radians) {
        // Important: the % operator is not a true modulo as sometimes negative
        // numbers are returned. We have to adjust the result to the -pi to pi
        // period because of that.
        double w = radians % D2PI;

        if (Math.abs(w) >= Math.PI) {
            w -= D2PI * (radians >= 0.0 ? 1 : -1);
        }

        return w;
    }

    public double sin() {
        return Math.sin(radians);
    }

    public double cos() {
        return Math.cos(radians);
    }

    /**
     * Returns the algebraic difference between two intervals, i.e. the actual
     * increase from a to b normalized to the -pi to pi range.
     */
    public static Angle difference(Angle a, Angle b) {
        // Example: a at 350 deg and b at 10 deg give +20 deg rather than -340 deg.
        double result = b.radians - a.radians;
        double ar = normalize_PitoPi(result);
        return new Angle(ar);
    }

    /**
     * Returns the absolute value of the difference between two intervals, i.e.
     * the positive difference in angle normalized to the -pi to pi range.
     */
    public static Angle absoluteDifference(Angle a, Angle b) {
        double result = b.radians - a.radians;
        double ar = normalize_PitoPi(result);
        ar = Math.abs(ar);
        return new Angle(ar);
    }

    /**
     * Returns the rate of change of the absolute difference between two angular
     * intervals.
     */
    public static Angle absoluteDifferenceDerivative(Angle a, Angle da,
            Angle b, Angle db) {
        // This is the derivative of |normalize(b - a)|. Normalizing only shifts by constants, so
        // its rate is db - da, and the absolute value flips the sign where the normalized
        // difference is negative. A zero difference counts as positive.
        double diff = b.radians - a.radians;
        double ndiff = normalize_PitoPi(diff);
        // dndiff = db - da
        // sign of dndiff is negative whenever ndiff is negative
        double rateDiff = db.radians - da.radians;
        rateDiff *= ndiff < 0.0 ? -1 : 1;
        return new Angle(rateDiff);
    }

    @Override
    public String toString() {
        return "" + getDegrees() + " deg";
    }

    public String asHMS() {
        // A full turn is scaled to 24 hours, expressed as rounded milliseconds. Example: pi
        // radians gives 43,200,000 units, printed as 12h 0m 0.0s.
        long units = Math.round(radians / 2.0 / Math.PI * 24.0 * 60.0 * 60.0
                * 1000.0);
        int millis = (int) (units % 1000);
        units /= 1000;
        int seconds = (int) (units % 60);
        units /= 60;
        int minutes = (int) (units % 60);
        units /= 60;
        int hours = (int) units;
        return "" + hours + "h " + minutes + "m "
                + (seconds + millis / 1000.0) + "s";
    }

    public String asDMS() {
        // A full turn is scaled to 360 degrees, expressed in thousandths of an arcsecond. Example:
        // pi/2 gives 324,000,000 units, printed as 90 degrees, 0 minutes and 0.0 seconds.
        long units = Math.round(radians / 2.0 / Math.PI * 360.0 * 60.0 * 60.0
                * 1000.0);
        int milliarcseconds = (int) (units % 1000);
        units /= 1000;
        int arcseconds = (int) (units % 60);
        units /= 60;
        int arcminutes = (int) (units % 60);
        units /= 60;
        int degrees = (int) units;
        return "" + degrees + "\u00B0" + arcminutes + "'"
                + (arcseconds + milliarcseconds / 1000.0) + "\"";
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        long temp;
        // Hashing the raw bit pattern keeps this in agreement with equals: 0.0 and -0.0 are
        // different keys, and NaN equals itself.
        temp = Double.doubleToLongBits(radians);
        result = PRIME * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Angle other = (Angle) obj;
        if (Double.doubleToLongBits(radians) != Double
                .doubleToLongBits(other.radians))
            return false;
        return true;
    }

    /**
     * Only Angle operands are accepted. Double.compareTo orders -0.0 below 0.0 and NaN above
     * everything, which is consistent with equals.
     */
    public int compareTo(Numeric other) {
        if (!(other instanceof Angle)) {
            throw new IllegalArgumentException(
                    "Angle cannot be compared to non-Angle Numeric type: "
                            + other.getClass());
        }

        Double ourDouble = toDouble();
        return ourDouble.compareTo(other.toDouble());
    }

    public double toDouble() {
        return radians;
    }

    public static void main(String[] args) {
        Angle a = newFromDegrees(5.0);
        Angle b = newFromDegrees(50.0);
        Angle da = newFromDegrees(-1.0);
        Angle db = newFromDegrees(2.0);
        // With these values the difference is 45 deg and its rate is 3 deg.
        Angle diff = absoluteDifference(a, b);
        Angle diffRate = absoluteDifferenceDerivative(a, da, b, db);
        System.out.println(diff);
        System.out.println(diffRate);
    }

}
