/*
 * Keeps the observer location and the notifications flag, loading each from a ConfigurationStore
 * on first read and caching it. Each setter writes to the store first, then replaces the cached
 * value, then queues one event job per registered listener through GSkyDigest.sendEventJob.
 * Listeners are therefore called from that job, not inside the setter. The getter and setter for a
 * setting share one key: "observerLocation" for the location and "notifications.enabled" for the
 * flag.
 */
package org.obtenex.digest.config;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.digest.GSkyDigest;

/**
 * Store of all the persisted application data
 */
public class Configuration {

	private static Log LOG = LogFactory.getLog(Configuration.class);

	private ConfigurationStore configurationStore;

	private List<ObserverLocationListener> observerLocationListeners = new ArrayList<ObserverLocationListener>();

	private List<BooleanValueListener> notificationsEnabledListeners = new ArrayList<BooleanValueListener>();

	private ObserverLocation observerLocation;

	private BooleanValue notificationsEnabled;

	public Configuration(ConfigurationStore configurationStore) {
		this.configurationStore = configurationStore;
	}

	public ObserverLocation getObserverLocation() {
		// If any stored location field is missing, load returns null, so the cache stays empty and
		// the store is read again on every call until a location is set.
		if (observerLocation == null) {
			observerLocation = ObserverLocation.load(configurationStore,
					"observerLocation");
		}
		return observerLocation;
	}

	public void setObserverLocation(ObserverLocation newObserverLocation) {
		// The value is stored before it is cached and before listeners are notified, so listeners
		// see a value that is already persisted. A null argument throws here, before any state
		// changes.
		newObserverLocation.store(configurationStore, "observerLocation");
		observerLocation = newObserverLocation;
		fireObserverLocationChanged(newObserverLocation);
	}

	public void addObserverLocationListener(ObserverLocationListener listener) {
		this.observerLocationListeners.add(listener);
	}

	public void removeObserverLocationListener(ObserverLocationListener listener) {
		this.observerLocationListeners.remove(listener);
	}

	private void fireObserverLocationChanged(
			final ObserverLocation newObserverLocation) {
		// Each listener gets its own job, which captures the new value. The list is read when the
		// event fires, so a listener added afterwards is not told about this change.
		for (final ObserverLocationListener listener : observerLocationListeners) {
			GSkyDigest.sendEventJob(new Runnable() {
				@Override
				public void run() {
					LOG.debug("Cf1");
					listener.observerLocationChanged(newObserverLocation);
					LOG.debug("Cf2");
				}

				@Override
				public String toString() {
					return "Configuration - new observer location - "
							+ newObserverLocation;
				}

			});

		}

	}

	public BooleanValue getNotificationsEnabled() {
		if (notificationsEnabled == null) {
			notificationsEnabled = BooleanValue.load(configurationStore,
					"notifications.enabled");
		}
		// With nothing stored, notifications default to enabled. This default is a new object that
		// is not cached, so the store is read again on the next call.
		if (notificationsEnabled == null) {
			return new BooleanValue(true);
		}
		return notificationsEnabled;
	}

	public void setNotificationsEnabled(BooleanValue newNotificationsEnabled) {
		newNotificationsEnabled.store(configurationStore,
				"notifications.enabled");
		notificationsEnabled = newNotificationsEnabled;
		fireNotificationsEnabledChanged(newNotificationsEnabled);
	}

	public void addNotificationsEnabledListener(BooleanValueListener listener) {
		this.notificationsEnabledListeners.add(listener);
	}

	public void removeNotificationsEnabledListener(BooleanValueListener listener) {
		this.notificationsEnabledListeners.remove(listener);
	}

	private void fireNotificationsEnabledChanged(
			final BooleanValue newNotificationsEnabled) {
		for (final BooleanValueListener listener : notificationsEnabledListeners) {
			GSkyDigest.sendEventJob(new Runnable() {
				@Override
				public void run() {
					listener.booleanValueChanged(newNotificationsEnabled);
				}

				@Override
				public String toString() {
					return "Configuration - new notifications enabled - "
							+ newNotificationsEnabled;
				}
			});
		}
	}
}
