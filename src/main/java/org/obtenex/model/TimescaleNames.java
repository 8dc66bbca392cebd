package org.obtenex.model;

/**
 * Names for time scales used for default or standard
 * time models handling.
 */
public interface TimescaleNames {
	public String UTC = "UTC";
	public String UT1 = "UT1";
	public String TAI = "TAI";
	public String TT = "TT";
	public String TDB = "TDB";
	
	/** The scale should be used if name is omitted. */ 
	public String DEFAULT = "TAI";
	
	/**
	 * DEFAULT and ROOT are separate constants that currently hold the same name, so changing one
	 * leaves the other as it is.
	 */
	public String ROOT = "TAI";
}
