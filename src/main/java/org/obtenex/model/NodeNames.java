/*
 * Fixed node names, implicitly public static final as interface fields, grouped as per-body ICRF
 * frames and further Earth and Moon frames. A model finds a node by exact string equality of its
 * name, so each value must match the name its ephemeris gives that node.
 */
package org.obtenex.model;

/**
 * Names for standard reference nodes.
 */
public interface NodeNames {
	/**
	 * Reference system nodes.
	 */
	public String SSB_ICRF =			"Solar System Barycenter ICRF";
	public String SUN_ICRF =			"Sun ICRF";
	public String MERCURY_ICRF =		"Mercury ICRF";
	public String VENUS_ICRF =			"Venus ICRF";
	public String EMB_ICRF = 			"Earth-Moon Barycenter ICRF";
	public String EARTH_ICRF =			"Earth ICRF";
	public String MOON_ICRF =			"Moon ICRF";
	
	public String MARS_ICRF =			"Mars ICRF";
	public String JUPITER_ICRF =		"Jupiter ICRF";
	public String SATURN_ICRF =			"Saturn ICRF";
	public String URANUS_ICRF =			"Uranus ICRF";
	public String NEPTUNE_ICRF =		"Neptune ICRF";
	public String PLUTO_ICRF =			"Pluto ICRF";

	/**
	 * Common nodes.
	 */
	public String EARTH_CIRS =			"Earth CIRS";
	/**
	 * Every value here must stay distinct, because SkyModelImpl keys its nodes map by name and a
	 * repeated name would make two nodes share one key.
	 */
	public String EARTH_TIRS =			"Earth TIRS";
	public String EARTH_ITRS =			"Earth ITRS";
	public String EARTH_ECLI =			"Earth ECLI";
	
	public String MOON_MERS =			"Moon MERS";
	public String MOON_PAS =			"Moon PAS";
}
