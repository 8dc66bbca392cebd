package org.obtenex.model.ephemeris;

import java.util.ArrayList;
import java.util.List;

import org.obtenex.model.DateOutOfRangeException;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;
import org.obtenex.model.unit.Velocity;

/**
 * This is a class representing some ephemeris data in form of Chebyshev
 * polynomial coefficients.
 * <p>
 * The values of the Chebyshev polynomials are determined
 * iteratively: <em>T<sub>0</sub>(x) = 1</em>, <em>T<sub>1</sub>(x) = x</em> 
 * and <em>T<sub>n</sub>(x) = 2xT<sub>n-1</sub>(x) - T<sub>n-2</sub>(x)</em>.
 * <p>
 * Each set of polynomial coefficients is associated with a specific time range
 * <em>[start, end)</em>, which is mapped to the standard interval
 * <em>[-1, +1]</em> by the substitution <em>tau = 2(t - start)/(end - start) - 1</em>.
 * <p>
 * The <strong>distanceUnit</strong> is the scale factor by which the evaluated
 * distances are multiplied; velocities are additionally converted from per day
 * to per second.
 * <p>
 * It is also possible to have an ephemeris which is constructed of more than one
 * timerange. The timeranges are contiguous, each of them has the length
 * <strong>intervalDuration</strong> and the first one begins at
 * <strong>startJulTime</strong>.
 * 
 */
public class ChebyshevPolynomial implements Ephemeris {

	/**
	 * Converts velocities from per day to per second, as described above.
	 */
	private static final double SECONDS_IN_A_DAY = 86400.0;
	
	protected String baseNodeName;

	protected String targetNodeName;

	protected double startJulTime;

	protected double intervalDuration;

	protected String timescaleName;

	protected double distanceUnit;

	protected List<Interval> intervals = new ArrayList<Interval>();

	/**
	 * An constructor that takes the baseNode,targetNode names, the
	 * starting time parameters start, duration and the guiding
	 * distance unit scaling factor.
	 * 
	 * @param baseNodeName
	 *            the name of the base node
	 * @param targetNodeName
	 *            the name of the target node
	 * @param startJulTime
	 *            start of the first Chebyshev timerange
	 * @param intervalDuration
	 *            value of the timerange duration
	 * @param timescaleName
	 *            name of the timescale used to measure the eph. timetags
	 * @param distanceUnit
	 *            scale factor of the distance values
	 */
	public ChebyshevPolynomial(String baseNodeName, String targetNodeName,
	                           double startJulTime, double intervalDuration,
	                           String timescaleName, double distanceUnit)
	{
		// Written as !(x > 0) so NaN is rejected along with zero and negatives.
		if (!(distanceUnit > 0))
			throw new IllegalArgumentException(
			        "distanceUnit must be grater than 0.");

		this.baseNodeName = baseNodeName;
		this.targetNodeName = targetNodeName;
		this.startJulTime = startJulTime;
		this.intervalDuration = intervalDuration;
		this.timescaleName = timescaleName;
		this.distanceUnit = distanceUnit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#baseNodeName()
	 */
	public String baseNodeName()
	{
		return baseNodeName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#targetNodeName()
	 */
	public String targetNodeName()
	{
		return targetNodeName;
	}

	/**
	 * Returns the start of the Chebyshev timerange for which the coefficients have been generatet
	 */
	public double getStartJulDate()
	{
		return startJulTime;
	}

	/**
	 * Returns the length (width) of the Chebyshev timerange for which the coefficients have been generatet.
	 */
	public double getIntervalLength()
	{
		return intervalDuration;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#getTimescaleName()
	 */
	public String getTimescaleName()
	{
		return timescaleName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#linearExtrapolationRange()
	 */
	public TimeInterval linearExtrapolationRange()
	{
		/*
		 * Chebyshev polynomial doesn't support linear extrapolation
		 */
		return null;
	}

	/**
	 * Adds one Chebishev timerange per element of the list, in list order;
	 * allows for <code>intervals</code> list to contain multiple
	 * time spans
	 * 
	 * @param coeffs
	 *            the coefficients of each Chebyshev timerange.
	 */
	public void addInterval(List<double[][]> coeffs)
	{
		for (double[][] c : coeffs)
			addInterval(c);
	}
	
	/**
	 * Adds a single Chebishev timerange coefficients to the initial array of
	 * coefficients; allows for <code>intervals</code> list to contain multiple
	 * time spans
	 * 
	 * @param coeffs
	 *            the coefficients for a single Chebyshev timerange.
	 */
	public void addInterval(double[][] coeffs)
	{
		// The n-th call covers [start + n*duration, start + (n+1)*duration), so calls must come in
		// time order. With start 100 and duration 10, the third call covers [120, 130).
		double intervalStartJulTime = startJulTime
		        + intervals.size() * intervalDuration;
		double intervalEndJulTime = startJulTime
		        + (intervals.size() + 1) * intervalDuration;
		Interval interval = new Interval(intervalStartJulTime,
		        intervalEndJulTime, coeffs);
		intervals.add(interval);
	}

	/**
	 * Calculate a position for the specified value of time.
	 * 
	 * @param julTime
	 *            the time
	 * @return the position
	 */
	private double[] calculatePosition(double julTime)
	{
		// With no intervals added, endJulTime equals startJulTime and every date is rejected.
		double endJulTime = startJulTime + intervalDuration * intervals.size();
		
		if (julTime < startJulTime || julTime >= endJulTime) {
			throw new IllegalArgumentException("Julian date " + julTime + " outside of range <"
		    		+ startJulTime + ", " + endJulTime + ").");
		}
	    
		// Zero-based index of the covering interval: start 100, duration 10, t 125 gives index 2.
		// The range check above keeps it within the list.
		int intervalNumber = (int) Math.floor((julTime - startJulTime) / intervalDuration);
		Interval interval = intervals.get(intervalNumber);
		
		return interval.calculatePosition(julTime);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#getState(org.obtenex.model.time.JulianDate)
	 */
	public StateVector getState(JulianDate time) throws ModelException
	{
		DateValue dv = time.getDateValue(timescaleName);
		// Half-open range [validFrom, validTo), matching the per-interval check.
		if (dv.compareTo(validFrom()) < 0 || dv.compareTo(validTo()) >= 0) {
	        throw new DateOutOfRangeException();
		}
		
		double[] posvel = calculatePosition(dv.toDouble());
		// The same distanceUnit scales positions and velocities; velocities are then divided by
		// 86400.
		StateVector result = new StateVector(
		        new Position(posvel[0] * distanceUnit, posvel[1] * distanceUnit,
		                posvel[2] * distanceUnit),
		        new Velocity(posvel[3] * distanceUnit / SECONDS_IN_A_DAY,
		                posvel[4] * distanceUnit / SECONDS_IN_A_DAY,
		                posvel[5] * distanceUnit / SECONDS_IN_A_DAY));
		return result;
	}

	/**
	 * Implements interface
	 * {@link org.obtenex.model.ephemeris.Ephemeris#validFrom()}
	 */
	public DateValue validFrom() {
		return new DateValue(startJulTime, timescaleName);
	}

	/**
	 * Implements interface
	 * {@link org.obtenex.model.ephemeris.Ephemeris#validTo()}
	 */
	public DateValue validTo() {
		// Grows with each added interval; equals validFrom while none exist.
		return new DateValue(startJulTime + intervals.size() * intervalDuration,
				timescaleName);
	}

	/**
	 * This static nested class represents a single Chebyshev timerange
	 * together with its coefficients.
	 * 
	 */
	public static class Interval
	{

		private double startJulTime = 0;

		private double endJulTime = 0;

		/**
		 * Row i holds the x, y, z coefficients of T_i. The array is stored as given.
		 */
		private double[][] coeffs;

		/**
		 * An constructor taking all data relevant to the chebyshev coefficients
		 * polynomial coefficients data
		 * 
		 * @param startJulTime
		 *            the start of the timeranges
		 * @param endJulTime
		 *            the enf of the timerange
		 * @param coeffs
		 *            the coefficients themselves
		 */
		private Interval(double startJulTime, double endJulTime, double[][] coeffs)
		{
			this.startJulTime = startJulTime;
			this.endJulTime = endJulTime;
			this.coeffs = coeffs;
		}
		
		
		
		/**
		 * Calculate a position for the specified value of time.
		 * 
		 * @param julTime
		 *            the time
		 * @return the position
		 */
		private double[] calculatePosition(double julTime)
		{
			if (julTime < startJulTime || julTime >= endJulTime) {
		        throw new IllegalArgumentException("Julian date " + julTime + " outside of range <"
		    	    		+ startJulTime + ", " + endJulTime + ").");
			}
			
			double duration = endJulTime - startJulTime;
			int numberOfCoeffs = coeffs.length;
			// Maps [start, end) onto [-1, +1): start 0, duration 32, t 8 gives 2*8/32 - 1 = -0.5.
			double chebyshevTime = 2 * (julTime - startJulTime) / duration - 1;
			
			// compute position polynomials
			double[] positionPoly = new double[numberOfCoeffs];
			
			positionPoly[0] = 1;
			// Requires at least two coefficient rows.
			positionPoly[1] = chebyshevTime;
			
			for (int i = 2; i < numberOfCoeffs; i++) {
				positionPoly[i] = 
		        2 * chebyshevTime * positionPoly[i - 1] - positionPoly[i - 2];
			}
			
			
			// evaluate chebyshev
			double x = 0;
			double y = 0;
			double z = 0;
			
			for (int i = 0; i < numberOfCoeffs; i++) {
				double[] coeff = coeffs[i];
				
				x += coeff[0] * positionPoly[i];
				y += coeff[1] * positionPoly[i];
				z += coeff[2] * positionPoly[i];
			}
			
			// compute velocity polynomials
			double[] velocityPoly = new double[numberOfCoeffs];

			// Derivatives dT_n/dtau: T'_0 = 0, T'_1 = 1, T'_2 = 4 tau, then T'_n = 2 tau T'_{n-1}
			// + 2 T_{n-1} - T'_{n-2}. Indexing here needs at least three rows.
			velocityPoly[0] = 0;
			velocityPoly[1] = 1;
			velocityPoly[2] = 4 * chebyshevTime;
			
			for (int i = 3; i < numberOfCoeffs; i++) {
				velocityPoly[i] = 2 * chebyshevTime * velocityPoly[i - 1]
						  + 2 * positionPoly[i - 1] - velocityPoly[i - 2];
			}
			
			
			// evaluate velocity
			double vx = 0;
			double vy = 0;
			double vz = 0;
			
			for (int i = 0; i < numberOfCoeffs; i++) {
				double[] coeff = coeffs[i];
				
				vx += coeff[0] * velocityPoly[i];
				vy += coeff[1] * velocityPoly[i];
				vz += coeff[2] * velocityPoly[i];
			}
			
			// Chain rule: dtau/dt = 2/duration, giving rate per time unit of julTime. For duration
			// 32 the factor is 0.0625.
			vx *= 2/duration;
			vy *= 2/duration;
			vz *= 2/duration;
			
			return new double[] { x, y, z, vx, vy, vz };
		}
	}

	
}
