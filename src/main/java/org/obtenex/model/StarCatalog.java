package org.obtenex.model;

import org.obtenex.model.body.Star;
import org.obtenex.model.node.ReferenceNode;

/**
 * Catalog of stars.
 * Stars are created as separate reference nodes of given base node.
 * Names and coordinates of the stars are given as parts
 * of constructor parameters.
 * Coordinates are multiplied by the value unit when the stars
 * are created.
 */
public class StarCatalog {
	private String			name;
	private String			baseNodeName;
	private double			valueUnit;
	private StarData[]		stars;
	
	public StarCatalog(String name, String baseNodeName,
			@SuppressWarnings("unused") double referenceEpoch, @SuppressWarnings("unused")
			double timeUnit, double valueUnit, StarData[] stars) {
		this.name = name;
		this.baseNodeName = baseNodeName;
		this.valueUnit = valueUnit;
		this.stars = stars;
	}
	
	/**
	 * Each call builds new Star objects, with every coordinate multiplied by valueUnit. For
	 * example, x = 2 with valueUnit 1.5 gives 3. The stored array is used as given, not copied.
	 */
	public Star[] getStars(ReferenceNode base) {
		Star[] result = new Star[stars.length];
		for (int i = 0; i < stars.length; i++) {
			StarData data = stars[i];
			result[i] = new Star(base, data.getName(), data.getX() * valueUnit,
					data.getY() * valueUnit, data.getZ() * valueUnit);
		}
		
		return result;
	}
	
	public String getName() {
		return name;
	}
	
	public String getBaseNodeName() {
		return baseNodeName;
	}
}
