/*
 * Represents a signed duration in days as one double. It supports day-based arithmetic, conversion
 * to seconds, and value-based equality and ordering. Negative values are kept as they are, and abs
 * gives the magnitude.
 */
package org.obtenex.model.time;

import org.obtenex.model.math.Numeric;

public class TimeInterval implements Numeric {

	public static final double SECONDS_IN_A_DAY = 86400.0;

    /**
     * One second expressed in days: 1 / 86400 ≈ 1.157e-5.
     */
    public static final TimeInterval INFINITESIMAL = new TimeInterval(
            1.0 / JulianDate.SECONDS_IN_A_DAY);

    public static final TimeInterval ZERO = new TimeInterval(0);

    /**
     * Unboxes the argument, so a null Double throws NullPointerException.
     */
    public TimeInterval(Double days) {
        this(days.doubleValue());
    }

    public TimeInterval(double days) {
        this.days = days;
    }

    public TimeInterval plus(TimeInterval other) {
        return new TimeInterval(days + other.days);
    }

    public TimeInterval minus(TimeInterval other) {
        return new TimeInterval(days - other.days);
    }

    public TimeInterval abs() {
        return new TimeInterval(Math.abs(days));
    }

    /**
     * Other Numeric kinds such as DateValue are refused, since only durations add to a duration.
     */
    public TimeInterval plus(Numeric other) {
        if (!(other instanceof TimeInterval)) {
            throw new IllegalArgumentException(
                    "Cannot add non-time interval to time interval");
        }
        return plus((TimeInterval) other);
    }

    public TimeInterval minus(Numeric other) {
        if (!(other instanceof TimeInterval)) {
            throw new IllegalArgumentException(
                    "Cannot subtract non-time interval to time interval");
        }
        return minus((TimeInterval) other);
    }

    /**
     * Scales the length, so a factor of -1 reverses the sign and 0 yields a zero-length interval.
     */
    public TimeInterval multiply(double factor) {
        return new TimeInterval(days * factor);
    }

    public double inDays() {
        return days;
    }

    /**
     * 0.5 days gives 0.5 × 86400 = 43200 seconds.
     */
    public double inSeconds() {
        return days * JulianDate.SECONDS_IN_A_DAY;
    }

    public double toDouble() {
        return days;
    }

    public String toString() {
        return "" + days + "days";
    }

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(days);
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
		TimeInterval other = (TimeInterval) obj;
		// Bit comparison makes NaN equal to itself and keeps 0.0 apart from -0.0, in step with
		// hashCode.
		if (Double.doubleToLongBits(days) != Double.doubleToLongBits(other.days))
			return false;
		return true;
	}

	/**
	 * A NaN duration compares as 0 against any value because both inequality tests fail.
	 */
	public int compareTo(Numeric numeric) {
		if (!(numeric instanceof TimeInterval)) {
			throw new IllegalArgumentException(
					"TimeInterval cannot be compared to non-TimeInterval Numeric type: "
							+ numeric.getClass());
		}
		TimeInterval other = (TimeInterval) numeric;
		double ti1 = this.days;
		double ti2 = other.days;
		if (ti1 > ti2) {
			return 1;
		} else if (ti1 < ti2) {
			return -1;
		}
		return 0;
	}

	protected double days;

}
