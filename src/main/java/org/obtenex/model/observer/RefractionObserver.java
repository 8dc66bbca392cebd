/*
 * Adds atmospheric refraction on top of ApparentObserver: states are made polar, their altitude
 * angle phi is raised by Refraction and its rate scaled by the local gradient, and body shapes are
 * wrapped so their outline is squeezed in altitude.
 */
package org.obtenex.model.observer;

import org.obtenex.model.ModelException;
import org.obtenex.model.body.Body;
import org.obtenex.model.body.Magnitude;
import org.obtenex.model.body.Shape;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.PolarVector3;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.PolarPosition;
import org.obtenex.model.unit.PolarStateVector;
import org.obtenex.model.unit.PolarVelocity;
import org.obtenex.model.unit.StateVector;

public class RefractionObserver extends ApparentObserver {

	// What about effective object radius?

	private Refraction refraction = new Refraction();

	public RefractionObserver(String name, ReferenceNode origin) {
		super(name, origin);
	}

	/**
	 * Refracts after all inherited corrections, then returns the result in Cartesian form.
	 */
	public StateVector getState(ReferenceNode node, JulianDate time) throws ModelException {

		PolarStateVector airless = getAirlessState(node, time);
		PolarStateVector refracted = refract(airless);
		return refracted.toCartesian();
	}

	private PolarStateVector getAirlessState(ReferenceNode node, JulianDate time) throws ModelException {
		return super.getState(node, time).toPolar();
	}

	public Shape getShape(Body body, JulianDate time) throws ModelException {
		Shape shape = super.getShape(body, time);

		// Uses the airless altitude because RefractedShape applies refraction itself; the body is
		// passed as the node.
		Angle altitude = getAirlessState(body, time).getPolarPosition().getPhi();
		return new RefractedShape(shape, altitude);
	}

	private PolarStateVector refract(PolarStateVector trueState) {
		PolarVector3 truePos = trueState.getPolarPosition().getPolarVector();
		PolarVector3 trueVel = trueState.getPolarVelocity().getPolarVector();

		Angle refractedPhi = refraction.true2Apparent(truePos.getPhi());
		// The gradient is taken at the true altitude, the same point where refractedPhi was
		// computed.
		double refractionGradient = refraction.refractionGradient(truePos.getPhi());

		PolarPosition apparentPos = new PolarPosition(truePos.getTheta(), refractedPhi, truePos.getLength());
		// Only the phi rate is scaled; theta rate and length pass through, so a phi rate r becomes
		// r times the gradient.
		PolarVelocity apparentVel = new PolarVelocity(trueVel.getTheta(),
				Angle.newFromRadians(trueVel.getPhi().getRadians() * refractionGradient), trueVel.getLength());
		return new PolarStateVector(apparentPos, apparentVel);
	}

	/**
	 * Shape whose radius in each direction is recomputed from refracted edge altitudes; angular
	 * diameter and magnitude come from the original unchanged.
	 */
	private class RefractedShape implements Shape {
		private Shape original;
		private Angle altitude;
		private Angle refractedAltitude;

		public RefractedShape(Shape original, Angle altitude) {
			this.original = original;
			this.altitude = altitude;
			this.refractedAltitude = refraction.true2Apparent(altitude);
		}

		public Angle getAngularDiameter() {
			return original.getAngularDiameter();
		}

		/**
		 * Splits the original radius into altitude (cos) and azimuth (sin) parts, refracts the
		 * altitude edge and measures it from the refracted centre, then recombines by Pythagoras;
		 * direction 0 gives the refracted altitude span alone.
		 */
		public Angle getRadius(Angle direction) {

			Angle originalRadius = original.getRadius(direction);
			Angle altDiff = Angle.newFromRadians(direction.cos() * originalRadius.getRadians());
			Angle aziDiff = Angle.newFromRadians(direction.sin() * originalRadius.getRadians());

			// the altitude on the ridge 
			Angle ridgeAltitude = altitude.plus(altDiff);
			Angle refractedRidgeAltitude = refraction.true2Apparent(ridgeAltitude);
			Angle refractedAltDiff = refractedRidgeAltitude.minus(refractedAltitude);

			return Angle.newFromRadians(Math.sqrt(refractedAltDiff.getRadians() * refractedAltDiff.getRadians() + aziDiff.getRadians() * aziDiff.getRadians()));
		}

		public Magnitude getMagnitude() {
			return original.getMagnitude();
		}

	}

}
