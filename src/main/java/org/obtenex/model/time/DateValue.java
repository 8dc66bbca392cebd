/*
 * Holds a point in time as a day count in a named timescale, and does day arithmetic on it.
 * Nothing here converts between timescales, so every result keeps the name of its input, and only
 * values with the same name can be subtracted or compared. It can also be built from, or turned
 * back into, a java.util.Date, which works in UTC only.
 */
package org.obtenex.model.time;

import java.util.Date;

import org.obtenex.model.math.Numeric;

public class DateValue implements Numeric {

	public DateValue(double value, String timescaleName) {
		this.value = value;
		this.timescaleName = timescaleName;
	}
	
	public DateValue(Date date) {
		// getTime() is a long but the divisor is a double, so fractional days survive: 43,200,000
		// ms (noon on 1970-01-01) gives 0.5 + 2440587.5 = 2440588.0.
		value = (date.getTime() / MILLIS_IN_A_DAY) + JD_1970;
		timescaleName = "UTC";
	}

	public double toDouble() {
		return value;
	}

	public DateValue plus(double days) {
		return new DateValue(value + days, timescaleName);
	}

	public DateValue minus(double days) {
		return new DateValue(value - days, timescaleName);
	}

	public DateValue plus(TimeInterval ti) {
		return new DateValue(value + ti.inDays(), timescaleName);
	}

	public DateValue minus(TimeInterval ti) {
		return new DateValue(value - ti.inDays(), timescaleName);
	}

	/**
	 * Returns the gap in days. Values in different timescales are refused rather than converted,
	 * since their numbers are not on one axis.
	 */
	public TimeInterval minus(DateValue dv) {
		if (!this.timescaleName.equals(dv.timescaleName)) {
			throw new IllegalArgumentException("Timescales differ: "
					+ this.timescaleName + " and " + dv.timescaleName);
		}
		return new TimeInterval(value - dv.value);
	}

	public Numeric plus(Numeric other) {
		if (other instanceof TimeInterval) {
			return plus((TimeInterval) other);
		} else {
			throw new IllegalArgumentException(
					"Only TimeInterval may be added to DateValue");
		}
	}

	public Numeric minus(Numeric other) {
		if (other instanceof DateValue) {
			return minus((DateValue) other);
		} else if (other instanceof TimeInterval) {
			return minus((TimeInterval) other);
		} else {
			throw new IllegalArgumentException(
					"Only TimeInterval or DateValue may be subtracted from DateValue");
		}
	}

	public Date asDate() {
		// This is checked before the timescale, so a value earlier than 1970 fails with this
		// message whatever its timescale.
		if (value < JD_1970) {
			throw new IllegalArgumentException("Date >" + value
					+ "< is earlier than 1970-01-01. "
					+ "It cannot be converted to java.util.Date.");
		}
		if (!timescaleName.equals("UTC")) {
			throw new IllegalStateException(
					"It is possible to convert to Date only from "
							+ "UTC" + " timescale; "
							+ "current timescale is " + timescaleName);
		}
		double diffJD = value - JD_1970;
		// Inverse of the Date constructor, rounded to the nearest millisecond: 2440588.0 gives 0.5
		// days, which is 43,200,000 ms.
		return new Date(Math.round(diffJD * MILLIS_IN_A_DAY));
	}

	/**
	 * Orders by day count only after requiring equal timescale names. NaN compares equal to
	 * everything because neither inequality holds.
	 */
	public int compareTo(Numeric numeric) {
		if (numeric instanceof DateValue) {
			DateValue other = (DateValue) numeric;
			if (!this.timescaleName.equals(other.timescaleName)) {
				throw new IllegalArgumentException("Timescales differ: "
						+ this.timescaleName + " and " + other.timescaleName);
			}
			if (this.value > other.value) {
				return 1;
			} else if (this.value < other.value) {
				return -1;
			} else {
				return 0;
			}
		} else {
			throw new IllegalArgumentException(
					"DateValue may be compared only to other DateValue.");
		}
	}

	public String toString() {
		return "" + value + " " + timescaleName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((timescaleName == null) ? 0 : timescaleName.hashCode());
		long temp;
		temp = Double.doubleToLongBits(value);
		result = prime * result + (int) (temp ^ (temp >>> 32));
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
		DateValue other = (DateValue) obj;
		if (timescaleName == null) {
			if (other.timescaleName != null)
				return false;
		} else if (!timescaleName.equals(other.timescaleName))
			return false;
		// Compares bit patterns, so NaN equals NaN and 0.0 differs from -0.0, which matches
		// hashCode.
		if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
			return false;
		return true;
	}

	protected double value;
	protected String timescaleName;

	// Milliseconds in a calendar day
	private static final double MILLIS_IN_A_DAY = 86400 * 1000;
	// Julian Date of the Unix epoch (1970-01-01 00:00 UTC)
	private static final double JD_1970 = 2440587.5;
}
