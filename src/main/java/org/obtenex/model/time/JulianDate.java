/*
 * Represents an instant as a DateValue in the root timescale, obtained through the factory's
 * timescales, and converts it out to any registered timescale on request. Arithmetic and
 * comparison work on the root value only. Every new instance is made through the constructor,
 * which converts its argument to root again. So the factory must hold a timescale for each name it
 * meets, the root's included.
 */
package org.obtenex.model.time;

import java.util.Date;

import org.obtenex.model.math.Numeric;

/**
 * JulianDate is the main class for core Julian Date operations. To get
 * JulianDate object with desired Julian Date value, use:
 * {@link JulianDateFactory#getJulianDate(DateValue)} or
 * {@link JulianDateFactory#getJulianDate(String, double)}.
 * 
 * 
 */

public class JulianDate implements Numeric {

	public static final double SECONDS_IN_A_DAY = 86400.0;

	protected JulianDateFactory factory;
	protected DateValue rootValue;

	/**
	 * Callers in this file pass values already in root, so the lookup here uses the root name and
	 * the conversion goes through that timescale.
	 */
	JulianDate(JulianDateFactory factory, DateValue value) {
		this.factory = factory;

		Timescale scale = factory.getTimescale(value.timescaleName);
		rootValue = scale.convertToRoot(value);
	}

	/**
	 * Returns this Julian Date expressed in the requested timescale
	 */
	public DateValue getDateValue(String timescaleName) {
		Timescale scale = factory.getTimescale(timescaleName);
		return scale.convertFromRoot(rootValue);
	}

	/**
	 * Returns this Julian Date expressed as a double value in the requested
	 * timescale.
	 */
	public double getDouble(String timescaleName) {
		return getDateValue(timescaleName).toDouble();
	}

	/**
	 * Returns the Julian Date in the root timescale as a double value.
	 */
	public double toDouble() {
		return rootValue.toDouble();
	}

	public Date getDate() {
		// Throws when the UTC value falls before 1970, as DateValue.asDate refuses it.
		return getDateValue("UTC").asDate();
	}

	private JulianDate addDays(double days) {
		// The shift happens on the root value, so adding one day moves the root date by exactly
		// 1.0, whatever timescale the caller later reads it in.
		return new JulianDate(factory, rootValue.plus(days));
	}

	public JulianDate plus(TimeInterval ti) {
		return addDays(ti.inDays());
	}

	public Numeric plus(Numeric other) {
		if (other instanceof TimeInterval) {
			return plus((TimeInterval) other);
		} else {
			throw new IllegalArgumentException(
					"Only TimeInterval may be added to JulianDate");
		}
	}

	private JulianDate subtractDays(double days) {
		return new JulianDate(factory, rootValue.minus(days));
	}

	public JulianDate minus(TimeInterval ti) {
		return subtractDays(ti.inDays());
	}

	public TimeInterval minus(JulianDate other) {
		// No timescale check is needed here because both operands are held in root.
		return new TimeInterval(rootValue.toDouble() - other.rootValue.toDouble());
	}

	public Numeric minus(Numeric other) {
		if (other instanceof JulianDate) {
			return minus((JulianDate) other);
		} else if (other instanceof TimeInterval) {
			return minus((TimeInterval) other);
		} else {
			throw new IllegalArgumentException(
					"Only TimeInterval or JulianDate may be subtracted from JulianDate");
		}
	}

	public JulianDate newWithValue(Date date) {
		return factory.getJulianDate(new DateValue(date));
	}

	public JulianDate newWithValue(DateValue newValue) {
		return factory.getJulianDate(newValue);
	}

	public int compareTo(Numeric other) {
		if (!(other instanceof JulianDate)) {
			throw new IllegalArgumentException(
					"JulianDate cannot be compared to non-JulianDate Numeric type: "
							+ other.getClass());
		}

		DateValue otherValue = ((JulianDate) other).rootValue;
		double jd1 = this.rootValue.toDouble();
		double jd2 = otherValue.toDouble();
		if (jd1 > jd2) {
			return 1;
		} else if (jd1 < jd2) {
			return -1;
		}
		return 0;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof JulianDate)) {
			return false;
		}
		Object otherValue = ((JulianDate) obj).rootValue;
		// Delegates to DateValue.equals, so the exact bits and the timescale name both count,
		// which matches hashCode.
		return this.rootValue.equals(otherValue);
	}

	public String toString() {
		return "" + rootValue;
	}

	@Override
	public int hashCode() {
		return rootValue.hashCode();
	}

	public static void main(String[] args) {

	}
	



}
