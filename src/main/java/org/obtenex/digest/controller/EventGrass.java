/*
 * Merges the function values of several event entries into one stream, in FormattedSolution order
 * for FORWARDS and reversed for BACKWARDS. Time is scanned in fixed-length windows: each
 * generation builds one GrassEntry per EventEntry over the window starting at
 * currentGenerationCeil, and the ceiling then moves one span in the scan direction.
 * getNextItemInternal takes the smallest GrassEntry, emits its value and advances it, opening the
 * next window when none has a value left. peekNextItem buffers one item so hasNextItem and
 * getNextItem agree.
 */
package org.obtenex.digest.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.value.FormattedSolution;
import org.obtenex.digest.value.FormattedSolutionsIterator;
import org.obtenex.model.DateOutOfRangeException;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.TimeInterval;

class EventGrass {

	private static Log LOG = LogFactory.getLog(EventGrass.class);

	/**
	 * Window length; it is added or subtracted, depending on Direction, to get the window's end.
	 */
	private static final TimeInterval ONE_GENERATION_TIME_SPAN = new TimeInterval(36.525);
	
	/**
	 * intValue acts as a sign: it sets the step direction in time and reverses the comparison in
	 * GrassEntry.
	 */
	public static enum Direction {
		FORWARDS (1),
		BACKWARDS (-1);
		
		private int intValue;
		
		Direction(int intValue) {
			this.intValue = intValue;
		}
		
		public int intValue() {
			return intValue;
		}
	}
	
	private List<GrassEntry> grass;
	
	private DataProvider data;
	
	private List<EventEntry> entries;
	
	private Direction direction;
	
	/**
	 * Start of the next window to open; it moves one span past the current window's start as that
	 * window is built.
	 */
	private DateValue currentGenerationCeil;
	
	private EventTableController.DataItem nextItem = null;
	
	public EventGrass(DataProvider data, final List<EventEntry> entries, final Direction direction, final DateValue time) {
		this.data = data;
		this.entries = entries;
		this.direction = direction;
		currentGenerationCeil = time;
	}
	
	private EventTableController.DataItem getNextItemInternal() throws ModelException {
		// The first call opens the window beginning at the constructor's time. With no entries,
		// the list is empty and the stream ends at once.
		if (grass == null) {
			nextGenerationGrass();
		}
		if (grass.size() == 0) {
			return null;
		}
		GrassEntry next = null;
		FormattedSolution nextVal = null;
		while (nextVal == null) {
			// compareTo ranks real values first, then exhausted (null) entries, then out-of-range
			// ones. So the minimum is null only when no entry has a value left in this window, and
			// it is OUT_OF_RANGE_VALUE only when every entry is out of range.
			next = Collections.min(grass);
			nextVal = next.peekValue();
			if (nextVal == null) {
				// Rebuilds every entry over the next window and loops; a window with no values is
				// skipped.
				nextGenerationGrass();
			}
			if (nextVal == GrassEntry.OUT_OF_RANGE_VALUE) {
				return null;
			}
		}
		EventTableController.DataItem dataItem = new EventTableController.DataItem(next.getEventEntry(), nextVal.getX(), nextVal.getY(), nextVal.getCategory());
		// Advancing after the item is built readies this entry's next value for the following
		// comparison.
		next.advance();
		return dataItem;
	}

	public boolean hasNextItem() throws ModelException {
		return this.peekNextItem() != null;
	}
	
	public EventTableController.DataItem getNextItem() throws ModelException {
		if (nextItem != null) {
			EventTableController.DataItem result = nextItem;
			nextItem = null;
			return result;
		} else {
			return this.getNextItemInternal();
		}
	}
	
	public EventTableController.DataItem peekNextItem() throws ModelException {
		if (nextItem == null) {
			nextItem = this.getNextItemInternal();
		}
		return nextItem;
	}
	
	private void nextGenerationGrass() throws ModelException {
		DateValue startTime = currentGenerationCeil;
		currentGenerationCeil = currentGenerationCeil.plus(ONE_GENERATION_TIME_SPAN.multiply(direction.intValue()));
		grass = new ArrayList<GrassEntry>();
		for (EventEntry entry : entries) {
			grass.add(new GrassEntry(entry, data, startTime, ONE_GENERATION_TIME_SPAN, direction));
		}
		LOG.debug("Grass generation created starting from " + startTime);
	}
	
	private static class GrassEntry implements Comparable<GrassEntry> {
		
		public static final FormattedSolution OUT_OF_RANGE_VALUE = new FormattedSolution(null, null, null);
		
		private FormattedSolutionsIterator iterator;
		
		private EventEntry entry;
		
		private String[] allowedCategories;
		
		private FormattedSolution lastValue;
		
		private Direction direction;
		
		public GrassEntry(EventEntry entry, DataProvider data, DateValue time, TimeInterval timeSpan, Direction direction) throws ModelException {
			this.entry = entry;
			this.allowedCategories = entry.getSelectedCategories();
			// Sorts the EventEntry's array in place, as binarySearch in advance requires.
			if (this.allowedCategories != null) {
				Arrays.sort(this.allowedCategories);
			}
			this.direction = direction;
			DateValue endDate = time.plus(timeSpan.multiply(direction.intValue()));
			try {
				iterator = entry.getElement().getFunctionValuesIterator(data, time, endDate);
				this.advance();
			} catch (DateOutOfRangeException e) {
				lastValue = OUT_OF_RANGE_VALUE;
			}
		}
		
		public FormattedSolution peekValue() {
			return lastValue;
		}
		
		public EventEntry getEventEntry() {
			return this.entry;
		}
		
		public void advance() throws ModelException {
			if (iterator == null || lastValue == OUT_OF_RANGE_VALUE) {
				throw new NoSuchElementException();
			}
			// Stays null if no further value passes the category filter, marking the entry
			// exhausted for this window.
			lastValue = null;
			try {
				while (iterator.hasNext()) {
					FormattedSolution solution = iterator.next();
					String category = solution.getCategory();
					if (allowedCategories == null || Arrays.binarySearch(allowedCategories, category) >= 0) {
						lastValue = solution;
						return;
					}
				}
			} catch (DateOutOfRangeException e) {
				lastValue = OUT_OF_RANGE_VALUE;
			}
		}

		@Override
		public int compareTo(GrassEntry other) {
			if (this.lastValue == OUT_OF_RANGE_VALUE && other.lastValue == OUT_OF_RANGE_VALUE) {
				return 0;
			}
			if (this.lastValue == OUT_OF_RANGE_VALUE) {
				return 1;
			}
			if (other.lastValue == OUT_OF_RANGE_VALUE) {
				return -1;
			}
			if (this.lastValue == null && other.lastValue == null) {
				return 0;
			}
			if (this.lastValue == null) {
				return 1;
			}
			if (other.lastValue == null) {
				return -1;
			}
			FormattedSolution otherLV = other.lastValue;
			// With BACKWARDS the sign flips, so the later value compares smaller and is emitted
			// first.
			return this.lastValue.compareTo(otherLV) * direction.intValue();
		}
		
		public String toString() {
			return entry.getCaptionID() + ": " + lastValue.getX();
		}

	}
	
}
