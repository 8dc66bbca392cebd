/*
 * Carries one state of the application clock and is built only through three factories, one per
 * ClockMode. Only the EVENT factory fills caption and element; the other two leave them null. The
 * source clock takes no part in equals or hashCode, so events from two clocks with the same fields
 * are equal.
 */
package org.obtenex.digest.event;

import java.util.EventObject;
import java.util.Objects;

import org.obtenex.digest.element.FunctionDataElement;
import org.obtenex.digest.event.ApplicationClock.ClockMode;
import org.obtenex.model.time.DateValue;

/**
 * The application clock's time and mode. In EVENT mode it also names the event (caption key) and
 * the element that finds it. Equal events have the same mode, time, caption and element.
 */
public class ClockEvent extends EventObject {

	private static final long serialVersionUID = -8424316655462781520L;

	private ClockMode eventType;
	private DateValue time;
	private String captionID;
	private FunctionDataElement element;

	/**
	 * Private so that the mode and the presence of caption and element always match; callers go
	 * through the factories.
	 */
	private ClockEvent(ApplicationClock source, ClockMode eventType, DateValue time, String captionID,
			FunctionDataElement element) {
		super(source);
		this.eventType = eventType;
		this.time = time;
		this.captionID = captionID;
		this.element = element;
	}

	public static ClockEvent newRealtimeEvent(ApplicationClock source, DateValue time) {
		return new ClockEvent(source, ClockMode.REALTIME, time, null, null);
	}

	public static ClockEvent newDateTimeEvent(ApplicationClock source, DateValue time) {
		return new ClockEvent(source, ClockMode.DATETIME, time, null, null);
	}

	public static ClockEvent newEventEvent(ApplicationClock source, DateValue time, String captionID,
			FunctionDataElement element) {
		return new ClockEvent(source, ClockMode.EVENT, time, captionID, element);
	}

	public ClockMode getEventType() {
		return eventType;
	}

	public DateValue getTime() {
		return time;
	}

	public String getCaptionID() {
		return captionID;
	}

	public FunctionDataElement getElement() {
		return element;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ClockEvent)) {
			return false;
		}
		ClockEvent other = (ClockEvent) obj;
		// The mode is an enum, so == is enough, and Objects.equals accepts the null caption and
		// element of REALTIME and DATETIME events.
		return eventType == other.eventType && Objects.equals(time, other.time)
				&& Objects.equals(captionID, other.captionID) && Objects.equals(element, other.element);
	}

	/**
	 * Hashes the same four fields equals compares, so equal events land in the same bucket.
	 */
	public int hashCode() {
		return Objects.hash(eventType, time, captionID, element);
	}

	public String toString() {
		// The element is left out and a null caption adds nothing, so a DATETIME event prints as
		// ClockEvent[DATETIME, <time>].
		return "ClockEvent[" + eventType + ", " + time + (captionID == null ? "" : ", " + captionID) + "]";
	}
}
