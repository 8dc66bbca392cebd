package org.obtenex.digest.config;

/**
 * Storage of application wide configuration. Preferences, etc.
 */
public interface ConfigurationStore {
	/** Separator between elements (or paths to elements) in a key */
	static final String KEY_ELEMENT_SEPARATOR = ".";

	/**
	 * @param key
	 *            non-empty string containing non-empty '.' separated keys
	 * @param value
	 *            value to store
	 */
	void storeValue(String key, String value);

	/**
	 * @param key
	 *            non-empty string containing non-empty '.' separated keys
	 * @return null if value for <code>key</code> not stored, value otherwise
	 */
	String getValue(String key);
}
