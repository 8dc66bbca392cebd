/*
 * Tests the observer location setting: a round trip through the Java preferences, refusal of bad
 * text input with the message meant for it, and the sign given by the direction letters.
 */
package org.obtenex.digest.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.obtenex.digest.Messages;
import org.obtenex.digest.config.ObserverLocation.ObserverLocationParseException;
import org.obtenex.model.math.Angle;

public class ConfigurationTest {

	@Test
	public void storedLocationIsReloadedFromPreferences() {
		// Written through one Configuration and read through a new one with a new store, so the
		// value must come back through the preferences node; this replaces the stored user
		// location.
		new Configuration(new JavaPrefsConfigurationStore()).setObserverLocation(new ObserverLocation(
				Angle.newFromDegrees(-3.7), Angle.newFromDegrees(40.4), "Madrid", "Spain"));
		ObserverLocation loaded = new Configuration(new JavaPrefsConfigurationStore()).getObserverLocation();
		assertEquals(-3.7, loaded.getLongitude().getDegrees(), 1e-9);
		assertEquals(40.4, loaded.getLatitude().getDegrees(), 1e-9);
		assertEquals("Madrid", loaded.getPlaceName());
		assertEquals("Spain", loaded.getCountryName());
	}

	@Test
	public void wrongInputIsRefusedWithItsMessage() {
		// Each row breaks one input; an empty number and an empty direction letter both count as a
		// missing longitude.
		String[][] cases = { // longitude, E/W, latitude, N/S, expected message key
				{ "", "E", "50", "N", "ConfigWin.Location.LongitudeMandatoryMsg" },
				{ "14", "", "50", "N", "ConfigWin.Location.LongitudeMandatoryMsg" },
				{ "14", "E", "50", "", "ConfigWin.Location.LatitudeMandatoryMsg" },
				{ "14x", "E", "50", "N", "ConfigWin.Location.InvalidLongitude" },
				{ "181", "E", "50", "N", "ConfigWin.Location.LongitudeOutOfRange" },
				{ "14", "E", "-5", "N", "ConfigWin.Location.NegativeLatitude" },
				{ "14", "E", "95", "N", "ConfigWin.Location.LatitudeOutOfRange" } };
		for (String[] c : cases) {
			try {
				ObserverLocation.parse(c[0], c[1], c[2], c[3], "Place", "Country");
				// Reached only if parse accepts the row; the expected key becomes the failure
				// text.
				fail(c[4]);
			} catch (ObserverLocationParseException e) {
				// The exception carries the resolved message, not the key.
				assertEquals(Messages.getString(c[4]), e.getMessage());
			}
		}
	}

	@Test
	public void directionLettersGiveTheSign() throws ObserverLocationParseException {
		// W and S make the degrees negative.
		ObserverLocation west = ObserverLocation.parse("3.7", "W", "33.9", "S", "Place", "Country");
		assertEquals(-3.7, west.getLongitude().getDegrees(), 1e-9);
		assertEquals(-33.9, west.getLatitude().getDegrees(), 1e-9);
	}
}
