/*
 * Astronomical magnitude as a Numeric, where smaller values are brighter; brightness is handled as
 * ONE_STEP raised to minus the magnitude, so sums and distance changes work on those fluxes and
 * are converted back with a logarithm in base ONE_STEP.
 */
package org.obtenex.model.body;

import org.obtenex.model.math.Distance;
import org.obtenex.model.math.Numeric;

public class Magnitude implements Numeric {
	public static final double ONE_STEP = 2.51188643150958;
	public static final double ABSOLUTE_DISTANCE = 3.08567758E17; // 10 pc meters
	/**
	 * Double.MAX_VALUE gives a flux of zero, so adding BLACK to another magnitude leaves that
	 * magnitude unchanged.
	 */
	public static final Magnitude BLACK =  new Magnitude(Double.MAX_VALUE);

	private double magnitude;
	public Magnitude(double magnitude) {
		this.magnitude = magnitude;
	}


	public double getMagnitude() {
		return magnitude;
	}
	
	public Magnitude plus(Magnitude that) {
		return add(this, that);
	}

	public Magnitude minus(Magnitude that) {
		throw new UnsupportedOperationException();
	}

	public Magnitude plus(Numeric that) {
		if(!(that instanceof Magnitude)) throw new IllegalArgumentException("Cannot add non-magnitude to magnitude");
		return plus((Magnitude) that);
	}
		
	public Magnitude minus(Numeric that) {
		if(!(that instanceof Magnitude)) throw new IllegalArgumentException("Cannot subtract non-magnitude to magnitude");
		return minus((Magnitude) that);
	}



	public static Magnitude fromAbsolute(Magnitude absoluteMagnitude, Distance distance) {
		double distanceRatio = ABSOLUTE_DISTANCE/distance.toDouble();
		// Distance modulus: the result is the absolute magnitude plus 2·log of the distance ratio
		// in base ONE_STEP; at ABSOLUTE_DISTANCE it equals the input, and ten times farther it is
		// about 5 larger.
		double result = -Math.log(distanceRatio * distanceRatio * Math.pow(ONE_STEP, -absoluteMagnitude.magnitude)) / Math.log(ONE_STEP);
		return new Magnitude(result);
	}

	public static Magnitude add(Magnitude first, Magnitude second) {
		// Adds fluxes: two magnitude-0 sources give a flux of 2, which converts back to about
		// −0.75.
		double result = -Math.log(Math.pow(ONE_STEP, -first.magnitude) + Math.pow(ONE_STEP, -second.magnitude)) / Math.log(ONE_STEP);
		return new Magnitude(result);
	}


	@Override
	public double toDouble() {
		return magnitude;
	}


	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(magnitude);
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
		final Magnitude other = (Magnitude) obj;
		// Compares raw bits, so NaN equals NaN but 0.0 and −0.0 differ, matching hashCode.
		if (Double.doubleToLongBits(magnitude) != Double.doubleToLongBits(other.magnitude))
			return false;
		return true;
	}


	/**
	 * Magnitude values are inverse! So a magnitude of 2.0 compares greater than 3.0
	 */
	public int compareTo(Numeric that) {
		if(!(that instanceof Magnitude))
			throw new IllegalArgumentException("Magnitude cannot be compared to non-Magnitude Numeric type: " + that.getClass());
		Double ourDouble = toDouble();
		return -ourDouble.compareTo(Double.valueOf(that.toDouble()));
	}




}
