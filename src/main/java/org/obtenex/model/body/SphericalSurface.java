/*
 * Sphere of fixed radius that gives surface-point states and apparent shapes. getShape sizes the
 * disc from the observer's distance and starts from the body's own absolute magnitude. It then
 * adds light reflected from each source, using a phase polynomial valid between minAngle and
 * maxAngle; all positions are body-centred.
 */
package org.obtenex.model.body;

import java.util.List;

import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Distance;
import org.obtenex.model.math.Matrix3x3;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.AngularVelocity;
import org.obtenex.model.unit.Orientation;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;
import org.obtenex.model.unit.Velocity;

public class SphericalSurface implements Surface {
	private static final Magnitude SUN_ABSOLUTE_MAGNITUDE = new Magnitude(4.83);
	private static final Distance AU = new Distance(1.49597870691E11);
	/**
	 * Sun's apparent magnitude at one AU, the reference against which computeMagnitude shifts the
	 * phase polynomial.
	 */
	public static final Magnitude SUN_1AU_MAGNITUDE = Magnitude.fromAbsolute(SUN_ABSOLUTE_MAGNITUDE, AU);

	protected Distance radius;
	protected double albedo;
	protected Magnitude absoluteMagnitude;
	protected double[] magnitudePolynomial; // For angles >minAngle and < maxAngle
	protected Angle minAngle;
	protected Angle maxAngle;

	public SphericalSurface(Distance radius, double[] magnitudePolynomial,
			Angle minAngle, Angle maxAngle, Magnitude absoluteMagnitude) {
		this.radius = radius;
		this.magnitudePolynomial = magnitudePolynomial;
		this.absoluteMagnitude = absoluteMagnitude;
		this.minAngle = minAngle;
		this.maxAngle = maxAngle;
	}

	public SphericalSurface(Distance radius, double[] magnitudePolynomial,
			Angle minAngle, Angle maxAngle) {
		this(radius, magnitudePolynomial, minAngle, maxAngle, Magnitude.BLACK);
	}

	public SphericalSurface(Distance radius, Magnitude absoluteMagnitude) {
		// Polynomial {0.0} makes reflected light depend only on the source's magnitude and the
		// observer's distance.
		this(radius, new double[]{0.0}, Angle.ZERO_ANGLE, Angle.HALF_ANGLE, absoluteMagnitude);
	}
	
	protected Position getPosition(SurfacePoint point) {
		double sinLong = Math.sin(point.getLongitude().getRadians());
		double cosLong = Math.cos(point.getLongitude().getRadians());
		double sinLat = Math.sin(point.getLatitude().getRadians());
		double cosLat = Math.cos(point.getLatitude().getRadians());
		// Elevation and altitude both add to the radius, so the point lies that far above the
		// sphere along its radial direction; at latitude and longitude zero with no height the
		// result is (radius, 0, 0).
		double height = point.getElevation().toDouble() + point.getAltitude().toDouble();
		double x = (radius.toDouble() + height) * cosLat * cosLong;
		double y = (radius.toDouble() + height) * cosLat * sinLong;
		double z = (radius.toDouble() + height) * sinLat;
		return new Position(new Vector3(x, y, z));
	}

	protected Orientation getOrientation(SurfacePoint point) {
		Matrix3x3 m = new Matrix3x3(1.0);
		// Tilts by the colatitude first, then turns by longitude; at latitude 90° the first
		// rotation is zero.
		m = m.rotateY(Angle.RIGHT_ANGLE.minus(point.getLatitude()));
		m = m.rotateZ(point.getLongitude());
		return new Orientation(m);
	}

	public Magnitude getMagnitude(Position observerPosition, JulianDate time) {
		return null;
	}

	public StateVector getState(SurfacePoint point) {
		return new StateVector(getPosition(point), Velocity.nullVelocity(), getOrientation(point), AngularVelocity.nullAngularVelocity());
	}
	
	public Shape getShape(StateVector observerState, List<LightSource> lightSources) {
		Position observerPos = observerState.getPosition();
		Distance distance = observerPos.distanceToOrigin();
		// An observer inside the sphere sees it fill the half angle, with BLACK magnitude.
		if(distance.compareTo(radius) <0) {
			return new CircularShape(Angle.HALF_ANGLE, Magnitude.BLACK);
		}
		// Angular radius is asin(r/d): r = 1 and d = 2 give 30°.
		Angle aradius = Angle.newFromRadians(Math.asin(radius.toDouble() / distance.toDouble()));
		// With a BLACK absolute magnitude this is infinite, meaning zero flux, so only the light
		// sources add brightness.
		Magnitude magnitude = Magnitude.fromAbsolute(absoluteMagnitude, distance);
		for(LightSource ls : lightSources) {
			Magnitude magFromLight = computeMagnitude(observerPos, ls);
			// One source outside the polynomial's angle range, or of unknown (null) magnitude,
			// makes the whole magnitude null.
			if(magFromLight == null) {
				magnitude = null;
				break;
			}
			magnitude = magnitude.plus(magFromLight);
		}
		
		return new CircularShape(aradius, magnitude);
	}
	
	private Magnitude computeMagnitude(Position observerPos, LightSource lightSource) {
		Position sourcePos = lightSource.getState().getPosition();
		Magnitude sourceMagnitude = lightSource.getMagnitude();
		if(sourceMagnitude == null) return null;
		
		
		double R = sourcePos.distanceToOrigin().toDouble();
		double p = observerPos.distanceToOrigin().toDouble();
		double s = observerPos.distanceTo(sourcePos).toDouble();

		// The law of cosines in the body-source-observer triangle gives the angle at the body
		// centre between source and observer.
		double cos_sto = (p*p + R*R - s*s) / (2*p*R); 
		
		double sto = Math.acos(cos_sto);
		if(sto > maxAngle.getRadians() || sto < minAngle.getRadians()) return null;

		double auMag = 0.0;
		// Horner evaluation with coefficients in ascending powers of the angle in radians: {a, b}
		// gives a + b·sto.
		for(int c = magnitudePolynomial.length -1; c >= 0; c--) {
			auMag = auMag * sto + magnitudePolynomial[c];
		}

		// Shifts the curve by how much brighter or fainter the source is here than the Sun at one
		// AU; the next step adds nothing at p = 1 AU and makes the result 5 magnitudes fainter at
		// 10 AU.
		auMag += sourceMagnitude.toDouble() - SUN_1AU_MAGNITUDE.toDouble();

		// Correct for 1/p^2 inverse square rule
		double mag = auMag - 2.0 * Math.log(AU.toDouble()/p)/Math.log(Magnitude.ONE_STEP);

		return new Magnitude(mag);
		
	}
	

	
	/**
	 * Disc-shaped result whose radius is the same in every direction.
	 */
	private class CircularShape implements Shape {
		private Angle radius;
		private Magnitude magnitude;
		public CircularShape(Angle radius, Magnitude magnitude) {
			this.radius = radius;
			this.magnitude = magnitude;
		}
		
		public Angle getAngularDiameter() {
			return radius.plus(radius); //TODO is the 'radius' right angle to use for diameter?
		}

		public Angle getRadius(Angle direction) {
			return radius;
		}

		@Override
		public Magnitude getMagnitude() {
			return magnitude;
		}
	}

}
