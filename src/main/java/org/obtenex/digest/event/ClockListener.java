/*
 * Callback that is given each new ClockEvent the application clock fires.
 */
package org.obtenex.digest.event;

public interface ClockListener
{
	public void timeChanged( ClockEvent clockEvent );
}
