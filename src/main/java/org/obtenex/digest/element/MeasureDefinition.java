/*
 * Defines a closed set of named measurement presets, each bundling an observer node name, an
 * observer type, a function type, a time interval stored as the minimum monotonic range, and a
 * default display format. The public constants are the only instances because the constructor is
 * private, and the fields are set once there and read back only through getters. SnapshotElements
 * hands UPPER_LIMB_ALTITUDE, APPARENT_ALTITUDE and ANGULAR_SEPARATION to FunctionValueElements, so
 * changing those presets changes the day-phase, moon-phase and visibility results.
 */
package org.obtenex.digest.element;

import org.obtenex.digest.data.FunctionDefinition.FunctionType;
import org.obtenex.digest.data.FunctionDefinition.ObserverType;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.model.time.TimeInterval;

public class MeasureDefinition
{
	/**
	 * One interval object passed to every preset that names this constant, rather than a separate
	 * object per preset.
	 */
	private static final TimeInterval EARTH_ROTATION_TI = new TimeInterval(0.4);
	/**
	 * Holds 25 times the value of EARTH_ROTATION_TI, and is also the base of the halved intervals
	 * on the three shadow-angle presets.
	 */
	private static final TimeInterval MOON_REVOLUTION_TI = new TimeInterval(10.0);

	/**
	 * Every constant passes its arguments in the same order: node name, observer type, function
	 * type, interval, format. The node name string is stored exactly as written.
	 */
	public static final MeasureDefinition AZIMUTH = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_REFRACTED,
			FunctionType.FUNCTION_AZIMUTH, EARTH_ROTATION_TI,
			DataFormats.ANGLE_DEFAULT);
	
	public static final MeasureDefinition UPPER_LIMB_ALTITUDE = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_REFRACTED, FunctionType.FUNCTION_UPPER_LIMB_ALTITUDE,
			EARTH_ROTATION_TI, DataFormats.ANGLE_DEFAULT);

	/**
	 * Uses the same function type as ALTITUDE and ECLIPTIC_ALTITUDE. The three differ only in
	 * observer type or node name, so callers must choose them by preset, not by function type.
	 */
	public static final MeasureDefinition ALTITUDE = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_REFRACTED, FunctionType.FUNCTION_ALTITUDE,
			EARTH_ROTATION_TI, DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition APPARENT_ALTITUDE = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_ALTITUDE,
			EARTH_ROTATION_TI, DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition ANGULAR_SEPARATION = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_ANGULAR_SEPARATION,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition LIMB_TO_LIMB_SEPARATION = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_ECLIPSE_CONTACT_14,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition INNER_LIMB_TO_LIMB_SEPARATION = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_ECLIPSE_CONTACT_23,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition ECLIPTIC_LONGITUDE = new MeasureDefinition(
			"Earth ECLI", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_LONGITUDE,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition ECLIPTIC_LONGITUDE_0_SEPARATION = new MeasureDefinition(
			"Earth ECLI", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_LONGITUDE_0_SEPARATION,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition ECLIPTIC_LONGITUDE_SEPARATION = new MeasureDefinition(
			"Earth ECLI", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_LONGITUDE_SEPARATION,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition ECLIPTIC_ALTITUDE = new MeasureDefinition(
			"Earth ECLI", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_ALTITUDE,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition LIBRATION_IN_LONGITUDE = new MeasureDefinition(
			"Earth", ObserverType.OBSERVER_TYPE_ASTROMETRIC, FunctionType.FUNCTION_LIBRATION_IN_LONGITUDE,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition LIBRATION_IN_LATITUDE = new MeasureDefinition(
			"Earth", ObserverType.OBSERVER_TYPE_ASTROMETRIC, FunctionType.FUNCTION_LIBRATION_IN_LATITUDE,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_DEFAULT);

	/**
	 * Uses FUNCTION_DISTANCE like GEOCENTRIC_DISTANCE, but with the "Earth observer" node and the
	 * shorter EARTH_ROTATION_TI interval.
	 */
	public static final MeasureDefinition DISTANCE_TO_OBSERVER = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_ASTROMETRIC, FunctionType.FUNCTION_DISTANCE,
			EARTH_ROTATION_TI, DataFormats.DISTANCE_DEFAULT);

	public static final MeasureDefinition GEOCENTRIC_DISTANCE = new MeasureDefinition(
			"Earth", ObserverType.OBSERVER_TYPE_ASTROMETRIC, FunctionType.FUNCTION_DISTANCE,
			MOON_REVOLUTION_TI, DataFormats.DISTANCE_DEFAULT);

	public static final MeasureDefinition SHADOW_CENTER_ANGLE = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_SHADOW_CENTER_ANGLE,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_DEFAULT);

	/**
	 * multiply(0.5) is evaluated separately in each of these three initializers when the class
	 * loads.
	 */
	public static final MeasureDefinition PENUMBRA_EXTERNAL_ANGLE = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_SHADOW_PENUMBRA_EXTERNAL_ANGLE,
			MOON_REVOLUTION_TI.multiply(0.5), DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition UMBRA_EXTERNAL_ANGLE = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_SHADOW_UMBRA_EXTERNAL_ANGLE,
			MOON_REVOLUTION_TI.multiply(0.5), DataFormats.ANGLE_DEFAULT);

	public static final MeasureDefinition UMBRA_INTERNAL_ANGLE = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_SHADOW_UMBRA_INTERNAL_ANGLE,
			MOON_REVOLUTION_TI.multiply(0.5), DataFormats.ANGLE_DEFAULT);


	/**
	 * ANGULAR_DIAMETER and MAGNITUDE are the only presets whose format is not ANGLE_DEFAULT or
	 * DISTANCE_DEFAULT.
	 */
	public static final MeasureDefinition ANGULAR_DIAMETER = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_ANGULAR_DIAMETER,
			MOON_REVOLUTION_TI, DataFormats.ANGLE_SOLAR_DIA);

	public static final MeasureDefinition MAGNITUDE = new MeasureDefinition(
			"Earth observer", ObserverType.OBSERVER_TYPE_APPARENT, FunctionType.FUNCTION_MAGNITUDE,
			MOON_REVOLUTION_TI, DataFormats.MAGNITUDE_DEFAULT);

	/**
	 * These fields are not final, but only the constructor writes them, so each preset keeps the
	 * values it was built with.
	 */
	private String observerNodeName;
	private ObserverType observerType;
	private FunctionType functionType;
	private TimeInterval minimumMonotonicRange;
	private FormatInfo defaultFormat;

	/**
	 * Stores its arguments without null checks or copying.
	 */
	private MeasureDefinition(
			String observerNodeName, ObserverType observerType,
			FunctionType functionType,
			TimeInterval minimumMonotonicRange,
			FormatInfo defaultFormat)
	{
		this.observerNodeName = observerNodeName;
		this.observerType = observerType;
		this.functionType = functionType;
		this.minimumMonotonicRange = minimumMonotonicRange;
		this.defaultFormat = defaultFormat;
	}
	
	public String getObserverNodeName()
	{
		return observerNodeName;
	}

	public ObserverType getObserverType()
	{
		return observerType;
	}
	
	public FunctionType getFunctionType()
	{
		return functionType;
	}
	
	/**
	 * Returns the stored object itself. For a preset built directly from EARTH_ROTATION_TI or
	 * MOON_REVOLUTION_TI, that object is shared with the other presets built from the same
	 * constant.
	 */
	public TimeInterval getMinimumMonotonicRange()
	{
		return minimumMonotonicRange;
	}
	
	public FormatInfo getDefaultFormat()
	{
		return defaultFormat;
	}
}
