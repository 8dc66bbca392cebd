/*
 * Immutable location on a body: longitude and latitude angles plus elevation and altitude
 * distances, which the surfaces add together as height above the reference radius or ellipsoid.
 */
package org.obtenex.model.body;

import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Distance;

public class SurfacePoint {
	private Angle longitude;
	private Angle latitude;
	private Distance elevation;
	private Distance altitude;
	
	public SurfacePoint(Angle longitude, Angle latitude,
			Distance elevation, Distance altitude) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.elevation = elevation;
		this.altitude = altitude;
	}

	public Distance getAltitude() {
		return altitude;
	}

	public Distance getElevation() {
		return elevation;
	}

	public Angle getLatitude() {
		return latitude;
	}

	public Angle getLongitude() {
		return longitude;
	}
	
}
