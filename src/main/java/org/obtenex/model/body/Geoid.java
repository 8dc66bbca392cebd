/*
 * Surface of an oblate ellipsoid that turns geodetic longitude, latitude and height into a
 * body-centred position, using the first entries of the R and F tables as radius and flattening;
 * orientation and shape come unchanged from the spherical surface.
 */
package org.obtenex.model.body;

import java.util.List;

import org.obtenex.model.math.Distance;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.unit.Orientation;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;

public class Geoid extends SphericalSurface {
	private static final double R[] = {6.37814E6, 6.378137E6, 6.378137E6, 6.378137E6, 6.378136E6};
	private static final double F[] = {0.0033528131779, 0.0033528106812, 0.0033528131779, 0.00335281066474, 0.0033528131779};
	protected static final double FLATTENING = F[0];

	public Geoid() {
		super(new Distance(R[0]),Magnitude.BLACK);
	}

	@Override
	protected Position getPosition(SurfacePoint point) {
		// Squared eccentricity from flattening, e² = 2f − f²; with f = 0 it is zero and the
		// position matches the sphere.
		double e2 = 2.0 * FLATTENING - FLATTENING * FLATTENING;
		double sinLong = Math.sin(point.getLongitude().getRadians());
		double cosLong = Math.cos(point.getLongitude().getRadians());
		double sinLat = Math.sin(point.getLatitude().getRadians());
		double cosLat = Math.cos(point.getLatitude().getRadians());

		// Prime-vertical radius of curvature: equals the radius on the equator (sinLat = 0) and
		// grows toward the poles.
		double xn = radius.toDouble() / Math.sqrt(1 -e2 * sinLat * sinLat);
		double height = point.getElevation().toDouble() + point.getAltitude().toDouble();

		double x = (xn + height) * cosLat * cosLong;
		double y = (xn + height) * cosLat * sinLong;
		// z shrinks by (1 − e²) on the ellipsoid, but the height is added unscaled along the
		// normal.
		double z = ((xn * (1 - e2)) + height) * sinLat;
		return new Position(new Vector3(x, y, z));
	}

	@Override
	protected Orientation getOrientation(SurfacePoint point) {
		return super.getOrientation(point);
	}

	@Override
	public Shape getShape(StateVector observerState, List<LightSource> lightSources) {
		return super.getShape(observerState, lightSources);
	}




}
