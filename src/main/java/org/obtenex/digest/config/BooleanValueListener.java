/*
 * Callback that receives the new value when a boolean setting changes.
 */
package org.obtenex.digest.config;

public interface BooleanValueListener {
	void booleanValueChanged(BooleanValue newBooleanValue);
}
