package org.obtenex.model;

/**
 * One catalog row: rectangular position in the catalog's value unit. The row's id is not kept;
 * stars are known by name.
 */
public class StarData {
	private String name;
	private double x;
	private double y;
	private double z;

	public StarData(String id, String name, double x, double y, double z) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String getName() {
		return name;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
