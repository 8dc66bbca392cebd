package org.obtenex.model.ephemeris;

import java.util.LinkedHashMap;
import java.util.Map;

import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.StateVector;

/**
 * A cache mechanism thats caches the state vectors for specified base/target
 * nodes.
 * 
 */
public class CachedEphemeris implements Ephemeris {

	/**
	 * Used when no size is given; each entry is one timestamp's state vector.
	 */
	private static final int DEFAULT_CACHE_SIZE = 10;

	private Ephemeris base;
	
	/**
	 * Insertion-ordered, so eviction drops the oldest inserted date, not the least recently read
	 * one.
	 */
	private CacheMap<JulianDate, StateVector> stateCache;
	
	public CachedEphemeris(Ephemeris base, int cacheSize)
	{
		this.base = base;
		stateCache = new CacheMap<JulianDate, StateVector>(cacheSize);
	}
	
	public CachedEphemeris(Ephemeris base)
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
	 * @return The earliest date for which this model is valid. <code>null</code>
	 *         signifies that the model is valid since -infinity.
	 */
	public DateValue validFrom()
	{
		return base.validFrom();
	}

	/**
	 * @return The latest date for which this model is valid. <code>null</code>
	 *         signifies that the model is valid until +infinity.
	 */
	public DateValue validTo()
	{
		return base.validTo();
	}

	/**
	 * @return the time interval for which linear extrapolation for this
	 *         ephemeris is acceptable.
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
	public synchronized StateVector getState(JulianDate time) throws ModelException
	{
		// Hits only when a key equal to time is present. A cached null state reads as a miss, so
		// base is asked again.
		StateVector state = stateCache.get(time);
		if (state == null) {
			state = base.getState(time);
			stateCache.put(time, state);
		}
		return state;
	}
	

	/**
	 * Map that is limited in size and automatically removes the eldest entries
	 * on additional put() operations.
	 * 
	 * @param <K> type of keys
	 * @param <V> type of values
	 */
	private static class CacheMap<K, V> extends LinkedHashMap<K, V>
	{

		private static final long serialVersionUID = 8435910520763227100L;

		private int maxEntries;

		public CacheMap(int maxEntries)
		{
			this.maxEntries = maxEntries;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
		 */
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
		{
			// Checked after each put: with maxEntries 10 the 11th distinct date evicts the first.
			// With zero or less, the map never keeps an entry.
			return size() > maxEntries;
		}
	}
}
