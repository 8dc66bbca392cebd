package org.obtenex.digest.config;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.digest.GSkyDigest;

/**
 * Keeps the configuration in the user's Java preferences. All but the last element of a key name
 * a node below the application's node; the last one is the key in it.
 */
public class JavaPrefsConfigurationStore implements ConfigurationStore {
	private static Log LOG = LogFactory.getLog(JavaPrefsConfigurationStore.class);

	private Preferences root = Preferences.userNodeForPackage(GSkyDigest.class);

	public void storeValue(String key, String value) {
		Preferences node = getNode(key);
		String name = getName(key);
		if (value == null) {
			node.remove(name);
		} else {
			node.put(name, value);
		}
		try {
			node.flush();
		} catch (BackingStoreException e) {
			LOG.error("Unable to store " + key, e);
		}
	}

	public String getValue(String key) {
		return getNode(key).get(getName(key), null);
	}

	private Preferences getNode(String key) {
		int last = key.lastIndexOf(KEY_ELEMENT_SEPARATOR);
		return last < 0 ? root : root.node(key.substring(0, last).replace(KEY_ELEMENT_SEPARATOR, "/"));
	}

	private String getName(String key) {
		return key.substring(key.lastIndexOf(KEY_ELEMENT_SEPARATOR) + 1);
	}
}
