/*
 * Static helpers for light travel time and for converting between linear and angular radius.
 */
package org.obtenex.model.observer;

import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Distance;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.StateVector;

public class ObserverTools {

	public static final double SPEED_OF_LIGHT = 2.99792458E8; // in meters/second
	
    public static TimeInterval getLightTravelTime(StateVector base, StateVector target) {
    	
		Distance distance = base.getPosition().distanceTo(target.getPosition());
		return getLightTravelTime(distance);
    }

    public static TimeInterval getLightTravelTime(StateVector target) {
    	
		Distance distance = target.getPosition().distanceToOrigin();
		return getLightTravelTime(distance);
    }
    
    /**
     * Divides the distance by SPEED_OF_LIGHT, in metres per second, to get seconds, then by
     * SECONDS_IN_A_DAY to get days; 2.99792458E11 metres gives 1000 seconds before that
     * conversion.
     */
    private static TimeInterval getLightTravelTime(Distance distance) {
		double lightTimeSeconds = distance.toDouble() / SPEED_OF_LIGHT;
		return new TimeInterval(lightTimeSeconds / JulianDate.SECONDS_IN_A_DAY);
    }

    /**
     * Gives asin(radius/distance), so radius 1 at distance 2 yields 30 degrees; a radius larger
     * than the distance yields NaN.
     */
    public static Angle getRadius(Distance radius, Distance distance) {
    	return Angle.newFromRadians(Math.asin(radius.toDouble()/distance.toDouble()));
    }
    
    public static Distance getRadius(Angle radius, Distance distance) {
    	return new Distance(distance.toDouble() * Math.sin(radius.getRadians()));
    }
    
}
