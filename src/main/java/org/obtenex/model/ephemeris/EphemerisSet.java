package org.obtenex.model.ephemeris;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.StateVector;

/**
 * A list of adjacent ephemerides joined together so that each request is
 * satisfied by a single one of them.
 *
 */
public class EphemerisSet implements Ephemeris {

	protected List<Ephemeris> ephemerides = new ArrayList<Ephemeris>();

	protected DateValue validFrom;

	protected DateValue validTo;

	/**
	 * A constructor creating an immutable set of ephemeris joineded together so
	 * that any query corresponds only to a single ephemeris satisfying the
	 * query condition.
	 *
	 * @param ephemerides
	 */
	public EphemerisSet(List<Ephemeris> ephemerides)
	{

		// Fewer than two ephemerides are rejected, so ephemerides is never empty and get(0) below
		// is defined.
		if (ephemerides == null || ephemerides.size() < 2)
			throw new IllegalArgumentException(
			        "Ephemerides must contain at least two ephemerides");

		// Works on a copy so removing attached entries leaves the caller's list untouched.
		List<Ephemeris> tmpEphems = new ArrayList<Ephemeris>(ephemerides);
		Ephemeris e = tmpEphems.get(0);
		tmpEphems.remove(0);
		this.ephemerides.add(e);
		String baseNodeName = e.baseNodeName();
		String targetNodeName = e.targetNodeName();
		String timescaleName = e.getTimescaleName();

		validFrom = e.validFrom();
		validTo = e.validTo();

		boolean added = true;
		// Passes repeat until one adds nothing, so an entry can attach after a later one has
		// extended the range. Only attached entries are checked for matching base, target and
		// timescale.
		while (added) {
			added = false;
			for (Iterator<Ephemeris> it = tmpEphems.iterator(); it.hasNext();) {
				Ephemeris ite = it.next();
				// It touches the joined range when it starts no later than the range's end and
				// ends no earlier than its start; a null bound is unbounded.
				boolean adjacentAtEnd = ite.validFrom() == null || validTo == null
				        || ite.validFrom().compareTo(validTo) <= 0;
				boolean adjacentAtStart = ite.validTo() == null || validFrom == null
				        || ite.validTo().compareTo(validFrom) >= 0;
				if (adjacentAtEnd && adjacentAtStart) {
					if (!baseNodeName.equals(ite.baseNodeName())
					        || !targetNodeName.equals(ite.targetNodeName())
					        || !timescaleName.equals(ite.getTimescaleName()))
						throw new IllegalArgumentException(
						        "All ephemerides must have the same base, target and "
						                + "timescale.");
					// Extends each end that the new ephemeris reaches past.
					if (validTo != null && (ite.validTo() == null || ite.validTo().compareTo(validTo) > 0))
						validTo = ite.validTo();
					if (validFrom != null && (ite.validFrom() == null || ite.validFrom().compareTo(validFrom) < 0))
						validFrom = ite.validFrom();
					this.ephemerides.add(ite);
					it.remove();
					added = true;
				}
			}
		}
		// Anything left never touched the joined range.
		if (tmpEphems.size() > 0) {
			Ephemeris ee = tmpEphems.get(0);
			throw new IllegalArgumentException(
			        "List of ephemerides not adjacent - main body: ("
			                + validFrom + ", " + validTo
			                + ">, outstanding Ephemeris: ("
			                + ee.validFrom() + ", "
			                + ee.validTo()
			                + ">.");
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.obtenex.model.ephemeris.Ephemeris#baseNodeName()
	 */
	public String baseNodeName()
	{
		// Always the first ephemeris of the input list, since it is added first.
		Ephemeris e = ephemerides.get(0);
		return e.baseNodeName();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.obtenex.model.ephemeris.Ephemeris#targetNodeName()
	 */
	public String targetNodeName()
	{
		Ephemeris e = ephemerides.get(0);
		return e.targetNodeName();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.obtenex.model.ephemeris.Ephemeris#getTimescaleName()
	 */
	public String getTimescaleName()
	{
		Ephemeris e = ephemerides.get(0);
		return e.getTimescaleName();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.obtenex.model.ephemeris.Ephemeris#validFrom()
	 */
	public DateValue validFrom()
	{
		return validFrom;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.obtenex.model.ephemeris.Ephemeris#validTo()
	 */
	public DateValue validTo()
	{
		return validTo;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.obtenex.model.ephemeris.Ephemeris#linearExtrapolationRange()
	 */
	public TimeInterval linearExtrapolationRange()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.obtenex.model.ephemeris.Ephemeris#getState(org.obtenex.model.time.JulianDate)
	 */
	public StateVector getState(JulianDate time) throws ModelException
	{
		/* run loop over ephemerides */
		for (int i = 0; i < ephemerides.size(); i++) {
			Ephemeris a = ephemerides.get(i);
			// Each member is queried in its own timescale.
			DateValue timedv = time.getDateValue(a.getTimescaleName());
			DateValue validFrom = a.validFrom();
			DateValue validTo = a.validTo();
			// Half-open range per member. With overlaps, the member attached first wins.
			if ((validFrom == null || timedv.compareTo(validFrom) >= 0)
			        && (validTo == null || timedv.compareTo(validTo) < 0)) {
				return a.getState(time);
			}
		}
		// Thrown as an unchecked exception, not as ModelException.
		throw new RuntimeException("No suitable ephemeris for '" + targetNodeName()
		        + "' at " + time + ".");
	}
}
