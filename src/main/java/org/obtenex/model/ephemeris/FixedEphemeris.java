package org.obtenex.model.ephemeris;

import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.StateVector;

/**
 * Fixed ephemeris that returns a constant state vector.
 * It may be also used a place holder for real ephemeris when developing a model.
 *
 */
public class FixedEphemeris implements Ephemeris {

	String baseNodeName;
	String targetNodeName;
	StateVector state;

	/**
	 * An ephemeris that returns a constant state vector.
	 *
	 * @param baseNodeName name of the base node in-between which the
	 *        state returned by this ephemeris is defined.
	 * @param targetNodeName name of the target node in-between which the
	 *        state returned by this ephemeris is defined.
	 * @param state a constant state vector returned by this ephemeris.
	 */
	public FixedEphemeris(String baseNodeName, String targetNodeName, StateVector state)
	{
		this.baseNodeName = baseNodeName;
		this.targetNodeName = targetNodeName;
		// The same instance is returned from every getState call.
		this.state = state;
	}
	
	/**
	 * An ephemeris that returns 0 state vector.
	 *
	 * @param baseNodeName name of the base node in-between which the
	 *        state returned by this ephemeris is defined.
	 * @param targetNodeName name of the target node in-between which the
	 *        state returned by this ephemeris is defined.
	 */
	public FixedEphemeris(String baseNodeName, String targetNodeName)
	{
		// Uses StateVector.nullState() as the constant state.
		this(baseNodeName, targetNodeName, StateVector.nullState());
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
	 * @see org.obtenex.model.ephemeris.Ephemeris#getState(org.obtenex.model.time.JulianDate)
	 */
	public StateVector getState(JulianDate time)
	{
		// Ignores time; no range check, because both validity bounds are null.
		return state;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.obtenex.model.ephemeris.Ephemeris#getTimescaleName()
	 */
	public String getTimescaleName()
	{
		// Always "TAI", so a DerivedEphemeris mixing this with stages in another timescale is
		// rejected.
		return "TAI";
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
	 * @return The earliest date for which this model is valid. <code>null</code>
	 *         signifies that the model is valid since -infinity.
	 */
	public DateValue validFrom()
	{
		// A null bound means valid since -infinity.
		return null;
	}

	/**
	 * @return The latest date for which this model is valid. <code>null</code>
	 *         signifies that the model is valid until +infinity.
	 */
	public DateValue validTo()
	{
		return null;
	}

	/**
	 * @return <code>null</code>, linear extrapolation is not supported.
	 */
	public TimeInterval linearExtrapolationRange()
	{
		// Returning null means ExtrapolatedEphemeris rejects this ephemeris as its base.
		return null;
	}
}
