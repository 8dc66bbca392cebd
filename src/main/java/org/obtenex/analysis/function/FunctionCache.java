package org.obtenex.analysis.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

import org.obtenex.analysis.solver.AnalyticGoal;
import org.obtenex.analysis.solver.IntervalList;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;

/**
 * Caches the points an ObserverFunction returns and records which date ranges have already been
 * searched. Iterating over the same dates again then reads from the cache instead of querying the
 * function.
 */
public class FunctionCache<T extends Numeric> {
	
	/**
	 * Example: a 10 day minimum monotonic range gives a 1 day small margin and a 9 day large
	 * margin (ratio 0.9).
	 */
	private static final double SMALL_MARGIN_RATIO = 0.1; 
	
	// The function this object handles.
	private ObserverFunction<? extends T> function;
	 
	// starting margin added to beginning and end times for function points when 
	// calling the ObserverFunction.getPoint() method.
	private TimeInterval smallMargin;
	
	// margin added to beginning and end times for function points when
	// adding to intervals in an attempt to cause merges, and to ensure function
	// points aren't generated twice as the function is iterated. 
	private TimeInterval largeMargin;
	
	// additional range of date to calculate function points for before they are returned
	// to the caller.  Looking ahead may or may not be useful depending on
	// the data sources queried by the underlying ObserverFunction.
	private TimeInterval readAhead;
	
	// The type of function points that will be returned.
	private AnalyticGoal pointsType;
	
	// Set holding intervals where the value as been calculated.
	private IntervalList<JulianDate> intervals = new IntervalList<JulianDate>();
	
	// The actual cached data.
	private List<FunctionSolution<T>> points = new ArrayList<FunctionSolution<T>>();
	
	/**
	 * Accepts either a FunctionSolution or a bare JulianDate on each side, so binarySearch can
	 * look up a date in the list of solutions. Any other type throws IllegalArgumentException.
	 */
	private Comparator<Object> functionPointComparator = new Comparator<Object>() {

		public int compare(Object first, Object second) {
			JulianDate firstDate;
			if (first instanceof FunctionSolution<?>) {
				firstDate = ((FunctionSolution<?>) first).getDate();
			} else if (first instanceof JulianDate) {
				firstDate = (JulianDate) first;
			} else {
				throw new IllegalArgumentException("arg0 must be of type JulianDate or FunctionPoint");
			}
			
			JulianDate secondDate;
			if (second instanceof FunctionSolution<?>) {
				secondDate = ((FunctionSolution<?>) second).getDate();
			} else if (second instanceof JulianDate) {
				secondDate = (JulianDate) second;
			} else {
				throw new IllegalArgumentException("arg1 must be of type JulianDate or FunctionPoint");
			}
			return firstDate.compareTo(secondDate);
		}}; 
		
	
	/**
	 * Constructs a new function cache with default margins.
	 * @param function the ObserverFunction this cache will wrap
	 * @param pointsType the type of points the cache will return
	 */
	public FunctionCache(ObserverFunction<? extends T> function, AnalyticGoal pointsType) {
		this.function = function;
		this.pointsType = pointsType;
		
		smallMargin = function.minimumMonotonicRange().multiply(SMALL_MARGIN_RATIO);
		largeMargin = function.minimumMonotonicRange().multiply(0.9);
	}
	
	public FunctionCache(ObserverFunction<? extends T> function, AnalyticGoal pointsType, 
			TimeInterval readAhead) 
	{
		this(function, pointsType);
		// A null readAhead turns read-ahead off.
		this.readAhead = readAhead;
	}
	
	/**
	 * Returns the cached point exactly at start in either direction, or else the first one
	 * strictly between start and end. Returns null when start equals end or no point lies in that
	 * range.
	 */
	private FunctionSolution<T> getNextPointFromCache(JulianDate start, JulianDate end) {
		int pointPos = Collections.binarySearch(points, start, functionPointComparator);
		if (pointPos >= 0) {
			// exact match found
			return points.get(pointPos);
		} 
		
		// pointPos is the position where 'start' would be inserted
		pointPos = -pointPos - 1;
		int direction = end.compareTo(start);
		if (direction < 0) {
			// iterating points in reverse order, need previous point
			pointPos--;
		}
		if (direction == 0 || pointPos >= points.size() || pointPos < 0) {
			return null;
		}
		
		FunctionSolution<T> result = points.get(pointPos);
		// The comparison is strict, so a point exactly at end is not returned.
		if (result.getDate().compareTo(end) * direction < 0) {
			// result date falls between start and end
			return result;
		} 
		return null;
	}

	/**
	 * Inserts in date order using the points' own Comparable. The binarySearch in
	 * getNextPointFromCache relies on that order. A second point at an existing date throws
	 * InternalError.
	 */
	private void addPoint(FunctionSolution<T> point) {
		// point is not in the list, compute where it would be inserted.
		int pointPos = Collections.binarySearch(points, point);
		if (pointPos >= 0) {
			throw new InternalError("Trying to add function point that already exists in the cache: " + point);
		}
		pointPos = -pointPos - 1;
		points.add(pointPos, point);
	}

	public FunctionIterator<T> getFullIterator(JulianDate startJD, JulianDate endJD) {
		return new FullIterator(startJD, endJD);
	}
	
	/**
	 * Walks from startJD toward endJD, going backwards if endJD is earlier. It answers from the
	 * cache where a stretch was searched before and queries the function elsewhere.
	 */
	private class FullIterator implements FunctionIterator<T> {

		private JulianDate currentJD;
		private JulianDate endJD;
		private int direction;
		
		// becomes true once the first search has been made; kept across calls to getNext()
		private boolean safeStart = false;
		
		private TimeInterval smallMarginDirected;
		private TimeInterval largeMarginDirected;
		
		private boolean isNext;
		private FunctionSolution<T> next;

		FullIterator(JulianDate startJD, JulianDate endJD) {
			currentJD = startJD;
			this.endJD = endJD;
			// Equal dates iterate forward.
			direction = endJD.compareTo(startJD) >= 0 ? 1 : -1;
			isNext = true;
			
			// The margins are negated for backward iteration, so plus() always moves toward endJD
			// and minus() away from it.
			smallMarginDirected = smallMargin.multiply(direction);
			largeMarginDirected = largeMargin.multiply(direction);
		}
		
		/**
		 * Query the underlying ObserverFunction for the next point.  Will return any point
		 * between 'start' and 'end' including 'end', but not 'start'.
		 * @param start JulianDate to start looking for the next point
		 * @param end the JulianDate to stop looking, the point at this date may still be returned
		 * @return the point found
		 * @throws ModelException
		 */
		private FunctionSolution<T> getNextPointFromFunction(JulianDate start, boolean safeStart,
				JulianDate end, boolean safeEnd) 
			throws ModelException 
		{
			FunctionSolution<T> result = null;
			// An unsafe boundary is widened by the small margin, so a point lying exactly at start
			// or end still falls inside the query.
			FunctionSolution<? extends T> fs = function.getPoint(pointsType, 
					safeStart ? start : start.minus(smallMarginDirected), 
					safeEnd ? end : end.plus(smallMarginDirected));

			// Rewrapped so the cache holds FunctionSolution<T> rather than the wildcard subtype.
			if (fs != null) {
				// Convert to generic type
				result = new FunctionSolutionImpl<T>(fs.getType(), fs.getDate(), fs.getValue());
			}
			
			if (result != null) {
				// we have found a point add it to the cache
				addPoint(result);
				
				JulianDate date = result.getDate();
				JulianDate assuredStart = date.minus(largeMarginDirected);
				// The interval marked as searched runs from the earlier of start and date minus
				// the large margin, to date plus the large margin.
				assuredStart = start.compareTo(assuredStart) * direction < 0 ? start : assuredStart;
				JulianDate assuredEnd = date.plus(largeMarginDirected);
				intervals.addInterval(assuredStart, assuredEnd);

				if (date.compareTo(end) * direction > 0) {
					// the found point is after the specified end, this means that we cannot
					// return the point and must ensure that subsequent searches look in the intervening
					// dates.
					result = null;
				} else if (date.compareTo(start) * direction < 0) {
					// the found point appears to be before the specified start
					// this shouldn't happen if the start of the interval that was searched
					// has been added to the cache.  But let's look for a point after
					// the current point just so it isn't missed.  We also need to shrink
					// the query range so that subsequent searches never ask about a point
					// again.
					result = getNextPointFromFunction(assuredEnd, true, end, safeEnd);	
				}
			} else {
				// No point was found for the specified range, add the entire range as searched to the
				// cache.
				intervals.addInterval(start, end);
			}
			
			return result;
		}
		
		/**
		 * Fills next, or sets isNext to false once the range is exhausted. It returns at once if a
		 * point is already waiting.
		 */
		private void getNext() throws ModelException {
			if (!isNext || next != null) {
				return;
			}
			// currentJD can pass endJD because it jumps a large margin beyond each point it
			// returns.
			if (currentJD.compareTo(endJD) * direction > 0) {
				// we have hit the end of the range
				isNext = false;
				return;
			}
			
			// current point isn't cached and
			// the current point is not at the end of the range being searched.
			// so we are either reading a new range of points from the function or
			// retrieving where we left off after reading ahead an extra range previously.
			// having chosen one of these operations, we don't consider breaking it into 
			// more than one since presumably the underlying calls are streaming from 
			// a provider of some kind where it doesn't matter how big the range specified 
			// is.

			while (true) {
				JulianDate stateEnd = endJD; 
				boolean safeEnd = false;
				// get the boundary of the iterator that is just beyond 
				// the start of the range being searched.
				JulianDate nextBound;
				
				if (direction > 0) {
					nextBound = intervals.getNextBound(currentJD);
				} else {
					// search the intervals backwards
					nextBound = intervals.getPreviousBound(currentJD);
				}

				// The search stops at the next cache boundary before endJD. safeEnd marks that end
				// as a known boundary, so it is not widened.
				if (nextBound != null && nextBound.compareTo(endJD) * direction < 0) {
					stateEnd = nextBound;
					safeEnd = true;
				} 
				
				boolean covered;
				if (direction > 0) {
					covered = intervals.isCoveredAfter(currentJD);
				} else {
					covered = intervals.isCoveredBefore(currentJD);
				}
				
				if (covered) {
					// The current point is in the cache 
					next = getNextPointFromCache(currentJD, stateEnd);
				} else {
					// The current point is not in the cache and there is
					// part or all of the range being searched that hasn't
					// been searched before.
					JulianDate readAheadEnd = stateEnd;
					// Read-ahead applies only when the search runs to endJD, and it is clipped at
					// the next cached boundary.
					if (readAhead != null && !safeEnd) {
						// A read ahead range has been specified
						readAheadEnd = stateEnd.plus(readAhead.multiply(direction));
						if (nextBound != null && readAheadEnd.compareTo(nextBound) * direction > 0) {
							// the read ahead range would encompass another cached range
							// so just ensure the range doesn't overlap the cache.
							readAheadEnd = nextBound;
							safeEnd = true;
						}
					} 
					next = getNextPointFromFunction(currentJD, safeStart, readAheadEnd, safeEnd);
				
					// A point found in the read-ahead part stays cached but is dropped here. A
					// later pass reaches it through the cache.
					if (next != null && next.getDate().compareTo(stateEnd) * direction > 0) {
						// Because of a readAhead search, the point passed to the length of the
						// current subtransition and needs to be broken up.
						next = null;
					}
				}
				
				// After the first pass, currentJD always lies on a searched boundary. Only the
				// very first query is widened before startJD.
				safeStart = true;
				if (next != null) {
					// Skipping the same large margin that was recorded around the point keeps it
					// from being returned twice.
					currentJD = next.getDate().plus(largeMarginDirected);
					return;
				}
				
				if (stateEnd.compareTo(endJD) == 0) {
					// end of the range has been searched, no point has been found.
					isNext = false;
					return;
				}
				
				// No point in the range [currentJD, stateEnd], so search the next range.
				currentJD = stateEnd;
			}
		}

		/**
		 * Only getNext() changes isNext. While next holds a point, isNext stays true.
		 */
		public boolean hasNext() throws ModelException {
			if (next == null) {
				getNext();
			}
			return isNext;
		}
		

		public FunctionSolution<T> peek() throws ModelException {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return next;
		}
		
		public FunctionSolution<T> next() throws ModelException {
			if (next == null) {
				getNext();
			}
			if (!isNext) {
				throw new NoSuchElementException();
				
			}
			FunctionSolution<T> result = next;
			// Clearing the slot makes the following call fetch a new point.
			next = null;
			return result;
		}
		
	}
}
