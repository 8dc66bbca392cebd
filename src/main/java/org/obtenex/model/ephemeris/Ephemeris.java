package org.obtenex.model.ephemeris;

import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.StateVector;

/**
 * Interface for ephemeris data types. An ephemeris is a model of motion between
 * two kinematic nodes, a base node and a target node. The ephemeris is valid
 * only for a specified interval of time.
 *
 */
public interface Ephemeris {

	/**
	 * @return The name of the base ephemeris node for this ephemeris.
	 */
	public String baseNodeName();

	/**
	 * @return The name of the target ephemeris node for this ephemeris.
	 */
	public String targetNodeName();

	/**
	 * @return The name of the timescale in which all of this ephemeris' timetags
	 *         are expressed.
	 */
	public String getTimescaleName();

	/**
	 * @return The earliest date for which this ephemeris is valid.
	 *         <code>null</code> signifies that the model is valid since
	 *         -infinity.
	 */
	public DateValue validFrom();

	/**
	 * @return The latest date for which this ephemeris is valid.
	 *         <code>null</code> signifies that the model is valid until
	 *         +infinity.
	 */
	public DateValue validTo();

	/**
	 * @return The duration of the time interval for which this ephemeris is
	 *         valid and the linear extrapolation between coordinates is
	 *         acceptable. <code>null</code> means linear extrapolation is not
	 *         supported.
	 */
	public TimeInterval linearExtrapolationRange();

	/**
	 * Returns the state of the target node expressed with respect to the base
	 * node at the specified time.
	 *
	 * @param time
	 *            the time <em>t</em> for which the state should be computed.
	 * @throws ModelException
	 */
	public StateVector getState(JulianDate time) throws ModelException;

}
