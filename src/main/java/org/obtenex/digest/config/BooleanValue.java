/*
 * Holds one boolean setting and saves it to a ConfigurationStore as text under a single key,
 * reading it back the same way.
 */
package org.obtenex.digest.config;

public class BooleanValue {
	private Boolean value;

	public BooleanValue(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void store(ConfigurationStore store, String keyPrefix) {
		store.storeValue(keyPrefix, Boolean.toString(value));
	}

	public static BooleanValue load(ConfigurationStore store, String keyPrefix) {
		String valueStr = store.getValue(keyPrefix);
		// Missing or empty text yields null, meaning unset; any other text not equal to "true",
		// ignoring case, loads as false.
		if (valueStr == null || valueStr.length() == 0) {
			return null;
		}
		boolean value = Boolean.parseBoolean(valueStr);
		return new BooleanValue(value);
	}
}
