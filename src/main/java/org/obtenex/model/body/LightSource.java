/*
 * Pairs an illuminator's state, relative to the lit body, with its magnitude as received there;
 * that magnitude may be null.
 */
package org.obtenex.model.body;

import org.obtenex.model.unit.StateVector;

public class LightSource {
	private StateVector state;
	private Magnitude magnitude;
	public LightSource(StateVector state, Magnitude magnitude) {
		this.state = state;
		this.magnitude = magnitude;
	}
	
	public Magnitude getMagnitude() {
		return magnitude;
	}
	
	public StateVector getState() {
		return state;
	}
}
