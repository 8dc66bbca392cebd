/*
 * Holds the string-named inputs SkyModelImpl turns into a PlanetaryBody; the name must not already
 * name a node, and baseNodeName must resolve to an existing one.
 */
package org.obtenex.model;

import org.obtenex.model.body.Surface;

public class PlanetaryBodyData {
	private String name;
	private String baseNodeName;
	private Surface surface;
	/**
	 * Passed unchanged to the PlanetaryBody constructor.
	 */
	private String[] lightSources;
	
	public PlanetaryBodyData(String name, String baseNodeName, Surface surface, String[] lightSources) {
		this.name = name;
		this.baseNodeName = baseNodeName;
		this.surface = surface;
		this.lightSources = lightSources;
	}
	
	public String getBaseNodeName() {
		return baseNodeName;
	}

	public String getName() {
		return name;
	}

	public Surface getSurface() {
		return surface;
	}

	public String[] getLightSources() {
		return lightSources;
	}
}
