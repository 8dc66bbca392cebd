package org.obtenex.model;

/**
 * Names of the bodies the digest shows. Each is a body or star name in the standard model, and
 * "BodyNames." + name is its message key.
 */
public final class BodyNames {

	public static final String[] INNER_PLANETS = { "Mercury", "Venus" };

	public static final String[] OUTER_PLANETS = { "Mars", "Jupiter", "Saturn", "Uranus", "Neptune" };

	public static final String[] PLANETS = { "Mercury", "Venus", "Mars", "Jupiter", "Saturn", "Uranus", "Neptune" };

	public static final String[] PRIMARY_SS_BODIES = { "Sun", "Moon", "Mercury", "Venus", "Mars", "Jupiter", "Saturn",
			"Uranus", "Neptune" };

	public static final String[] BRIGHT_STARS_NEAR_ECLIPTIC = { "Spica", "Regulus", "Alhena", "Pollux", "Alnath",
			"Aldebaran", "Antares" };

	private BodyNames() {
	}

	/**
	 * Message key of the body's name.
	 */
	public static String bundleName(String bodyName) {
		return "BodyNames." + bodyName;
	}

}
