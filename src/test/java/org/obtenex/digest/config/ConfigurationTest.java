package org.obtenex.digest.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.obtenex.model.math.Angle;

public class ConfigurationTest {

	@Test
	public void storedLocationIsReloadedFromPreferences() {
		new Configuration(new JavaPrefsConfigurationStore()).setObserverLocation(new ObserverLocation(
				Angle.newFromDegrees(-3.7), Angle.newFromDegrees(40.4), "Madrid", "Spain"));
		ObserverLocation loaded = new Configuration(new JavaPrefsConfigurationStore()).getObserverLocation();
		assertEquals(-3.7, loaded.getLongitude().getDegrees(), 1e-9);
		assertEquals(40.4, loaded.getLatitude().getDegrees(), 1e-9);
		assertEquals("Madrid", loaded.getPlaceName());
		assertEquals("Spain", loaded.getCountryName());
	}
}
