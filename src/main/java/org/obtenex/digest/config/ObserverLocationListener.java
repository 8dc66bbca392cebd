/*
 * Callback that receives the new location when the observer location changes.
 */
package org.obtenex.digest.config;

public interface ObserverLocationListener {
	void observerLocationChanged(ObserverLocation newObserverLocation);
}
