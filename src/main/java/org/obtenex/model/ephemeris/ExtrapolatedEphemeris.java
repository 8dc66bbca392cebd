package org.obtenex.model.ephemeris;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.Orientation;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;

/**
 * An ephemeris that caches the state vectors for specified base/target pair of
 * ephemeris nodes and returns the estimates for times not in the cache using
 * linear extrapolation.
 * 
 */
public class ExtrapolatedEphemeris implements Ephemeris {
	
    private static Log LOG = LogFactory.getLog(ExtrapolatedEphemeris.class);

	private static final int DEFAULT_CACHE_SIZE = 10;

	private Ephemeris base;

	private CacheStore stateCache;

	private int debugCacheExactHits = 0;

	private int debugCacheNearHits = 0;

	private int debugCacheMisses = 0;

	public ExtrapolatedEphemeris(Ephemeris base, int cacheSize)
	{
		// Requires a base that supports linear extrapolation, so getNear below normally gets a
		// non-null span.
		if (base.linearExtrapolationRange() == null)
			throw new IllegalArgumentException();
		this.base = base;
		stateCache = new CacheStore(cacheSize);
	}

	public ExtrapolatedEphemeris(Ephemeris base)
	{
		this(base, DEFAULT_CACHE_SIZE);
	}

	/**
	 * @return The name of the base ephemeris node for this ephemeris.
	 */
	public String baseNodeName()
	{
		return base.baseNodeName();
	}

	/**
	 * @return The name of the timescale in which all of this ephemeris' timetags
	 *         are expressed.
	 */
	public String getTimescaleName()
	{
		return base.getTimescaleName();
	}

	/**
	 * @return The name of the target ephemeris node for this ephemeris.
	 */
	public String targetNodeName()
	{
		return base.targetNodeName();
	}

	/**
	 * @return The earliest date for which this ephemeris is valid.
	 *         <code>null</code> signifies that the model is valid since
	 *         -infinity.
	 */
	public DateValue validFrom()
	{
		return base.validFrom();
	}

	/**
	 * @return The latest date for which this ephemeris is valid.
	 *         <code>null</code> signifies that the model is valid until
	 *         +infinity.
	 */
	public DateValue validTo()
	{
		return base.validTo();
	}

	/**
	 * @return The duration of the time interval for which this ephemeris is
	 *         valid and the linear extrapolation between coordinates is
	 *         acceptable.
	 */
	public TimeInterval linearExtrapolationRange()
	{

		return base.linearExtrapolationRange();
	}

	/**
	 * Returns the state of the target node expressed with respect to the base
	 * node at the specified time.
	 * 
	 * @param time
	 *            the time <em>t</em> for which the state should be computed.
	 * @throws ModelException 
	 */
	public StateVector getState(JulianDate time) throws ModelException
	{
		// Logs the counters once every 10000 calls, just before the 10000th.
		if (((debugCacheExactHits + debugCacheNearHits + debugCacheMisses))
		        % 10000 == 9999) {
			LOG.debug("Ephemeris " + base.targetNodeName()
			        + ", exact hits: " + debugCacheExactHits + ", near hits: "
			        + debugCacheNearHits + ", misses " + debugCacheMisses);
		}
		ListElement near = stateCache.getNear(time, base.linearExtrapolationRange());
		StateVector nearVector;
		JulianDate nearJD;
		if (near == null) {
			nearVector = base.getState(time);
			nearJD = time;
			// Only exactly computed states are stored; extrapolated results never enter the cache.
			stateCache.addElement(time, nearVector);
			debugCacheMisses++;
			return nearVector;
		} else {
			nearVector = near.value;
			nearJD = near.jd;
		}
		if (nearJD.equals(time)) {
			debugCacheExactHits++;
			return nearVector;
		} else {
			// Negative when the nearest cached state lies after time, so extrapolation also runs
			// backwards.
			TimeInterval distance = time.minus(near.jd);
			StateVector result = extrapolateStateVector(nearVector, distance);
			debugCacheNearHits++;
			return result;
		}

	}

	private StateVector extrapolateStateVector(StateVector source, TimeInterval interval)
	{
		// Position moves along the cached velocity: p + v * seconds. Velocity is kept as is.
		Position newPosition = source.getPosition().add(
		        new Position(source.getVelocity().getVector()
		                .multiply(interval.inSeconds())));
		// Only states whose orientation equals ZERO_ORIENTATION can be extrapolated.
		if (!source.getOrientation().equals(Orientation.ZERO_ORIENTATION))
			throw new IllegalArgumentException(
			        "Extrapolating orientations not supported yet.");
		StateVector out = new StateVector(newPosition, source.getVelocity()); // TODO
		                                                                      // linearily
		                                                                      // extrapolate
		                                                                      // orientation
		return out;
	}

	private static class ListElement implements Comparable<ListElement> {

		private JulianDate jd;

		private StateVector value;

		public ListElement(JulianDate jd, StateVector value)
		{
			this.jd = jd;
			this.value = value;
		}

		public StateVector getValue()
		{
			return value;
		}

		public int compareTo(ListElement o)
		{
			return jd.compareTo(o.jd);
		}

	}

	private static class CacheStore {

		/**
		 * Kept sorted by date so binarySearch applies.
		 */
		private ArrayList<ListElement> list = new ArrayList<ListElement>();

		private int maxSize;

		public CacheStore(int maxSize)
		{
			this.maxSize = maxSize;
		}

		public void addElement(JulianDate jd, StateVector value)
		{
			ListElement newElement = new ListElement(jd, value);
			// An equal date replaces the entry, so each date appears at most once.
			int pos = Collections.binarySearch(list, newElement);
			if (pos >= 0) {
				list.set(pos, newElement);
				return;
			}
			// binarySearch returns -(insertion point) - 1. For dates [1, 5, 9] and 6 it returns
			// -3, giving insertion point 2.
			pos = -pos - 1;
			list.add(pos, newElement);
			// Past maxSize the entry at the far end from the new one goes: the first after adding
			// at or past the middle, else the last.
			if (list.size() > maxSize)
				list.remove(pos >= list.size() / 2 ? 0 : list.size() - 1);
		}

		public ListElement getNear(JulianDate jd, TimeInterval maxSpan)
		{
			ListElement dummyListElement = new ListElement(jd, null);
			int pos = Collections.binarySearch(list, dummyListElement);
			if (pos >= 0) {
				return list.get(pos);
			}
			else {
				// Without a span only exact matches count.
				if (maxSpan == null)
					return null;
			}
			pos = -pos - 1;
			// The earlier neighbour is tried first; in the example above, 5 is preferred over 9
			// when both lie within maxSpan.
			if (pos > 0) {
				ListElement prev = list.get(pos - 1);
				TimeInterval prevInterval = jd.minus(prev.jd);
				if (prevInterval.compareTo(maxSpan) <= 0)
					return prev;
			}
			if (pos < list.size()) {
				ListElement next = list.get(pos);
				TimeInterval nextInterval = next.jd.minus(jd);
				if (nextInterval.compareTo(maxSpan) <= 0)
					return next;
			}
			return null;

		}
	}
}
