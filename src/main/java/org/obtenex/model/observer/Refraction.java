/*
 * Converts between true and apparent elevation with empirical formulas in degrees, clamping
 * elevations below -1 degree. Forward and reverse corrections use separate constants, and the
 * gradient methods estimate slopes by finite difference.
 */
package org.obtenex.model.observer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.model.math.Angle;

public class Refraction {

	private static Log LOG = LogFactory.getLog(Refraction.class);
	/**
	 * Computes the apparent elevation of an object, given its true elevation.
	 * 
	 * For elevation=h, the refraction is R(h) = 0.017/tan(h + 10.3/(h+5.11))
	 * degrees. True elevations below -1 degree are treated as -1 degree.
	 * 
	 * @param elevation,
	 *            true elevation
	 * @return apparent elevation.
	 */

	public Angle true2Apparent(Angle elevation) {
		return elevation.plus(refraction(elevation));
	}

	/**
	 * Adds reverseRefraction's correction to an apparent elevation to recover the true one.
	 */
	public Angle apparent2True(Angle elevation) {
		return elevation.plus(reverseRefraction(elevation));
	}

	protected Angle refraction(Angle elevation) {
		double degrees = elevation.getDegrees();
		if (degrees < -1.0)
			degrees = -1.0;
		// The clamp keeps degrees + 5.11 at least 4.11, so the division never hits zero; at 0
		// degrees the shifted argument is about 2.016 and the refraction about 0.483 degrees.
		double value = 0.017 / Math.tan(0.017453292519943295 * (degrees + 10.3 / (degrees + 5.11))); // in degrees.
		return Angle.newFromDegrees(value);
	}

	protected Angle reverseRefraction(Angle elevation) {
		double degrees = elevation.getDegrees();
		if (degrees < -1.0)
			degrees = -1.0;
		// Same form as refraction with its own constants and a negative coefficient; the clamp
		// keeps the divisor at least 3.4.
		double value = -0.016666666666666666 / Math.tan(0.017453292519943295 * (degrees + 7.31 / (degrees + 4.4)));
		return Angle.newFromDegrees(value);
	}

	/**
	 * Differences true2Apparent over a 0.01-degree step; below -1.01 degrees both points clamp to
	 * the same correction, so the result is about 1.
	 */
	public double refractionGradient(Angle elevation) {
		Angle curr = true2Apparent(elevation);
		Angle next = true2Apparent(elevation.plus(Angle.newFromDegrees(0.01)));

		double gradient = next.minus(curr).getDegrees() / 0.01;

		if (gradient <= 0.0)
			LOG.warn("hmm. Gradient <= 0.");
		return gradient;
	}

	public double reverseRefractionGradient(Angle elevation) {
		Angle curr = apparent2True(elevation);
		Angle next = apparent2True(elevation.plus(Angle.newFromDegrees(0.01)));

		double gradient = next.minus(curr).getDegrees() / 0.01;

		return gradient;
	}

	private Map<Double, Double> values = new HashMap<Double, Double>();

	private double step = 1.0;

	/**
	 * Fills values for -1 to 89 degrees in one-degree steps, 91 entries, each 61.2 divided by
	 * Math.toDegrees of the tangent of the shifted argument.
	 */
	public Refraction() {
		for (double d = -1.0; d < 90.0; d += step) {
			double radians = Math.toRadians(d + 10.3 / (d + 5.11));
			double value = 61.2 / Math.toDegrees(Math.tan(radians));
			values.put(d, value);
		}
	}

	public static void main0(String[] args) {
		Refraction r = new Refraction();

		Angle a = Angle.newFromDegrees(2.0);

		System.out.println(r.true2Apparent(a));
	}

	/**
	 * Prints reverseRefraction at 0 to 3 degrees and reverseRefractionGradient at 0, 10, 20 and 30
	 * degrees.
	 */
	public static void main(String[] args) {

		Refraction r = new Refraction();

		System.out.println("a2t_r(0 deg): " + r.reverseRefraction(Angle.newFromDegrees(0.0)));
		System.out.println("a2t_r(1 deg): " + r.reverseRefraction(Angle.newFromDegrees(1.0)));
		System.out.println("a2t_r(2 deg): " + r.reverseRefraction(Angle.newFromDegrees(2.0)));
		System.out.println("a2t_r(3 deg): " + r.reverseRefraction(Angle.newFromDegrees(3.0)));

		System.out.println("a2t_rg(0 deg): " + r.reverseRefractionGradient(Angle.newFromDegrees(0.0)));
		System.out.println("a2t_rg(1 deg): " + r.reverseRefractionGradient(Angle.newFromDegrees(10.0)));
		System.out.println("a2t_rg(2 deg): " + r.reverseRefractionGradient(Angle.newFromDegrees(20.0)));
		System.out.println("a2t_rg(3 deg): " + r.reverseRefractionGradient(Angle.newFromDegrees(30.0)));

	}


}
