/*
 * Fixed point-like body: a star stays at one position for all times and has zero angular size and
 * BLACK magnitude from a single shared shape. A main method prints star entries as element lines
 * from equatorial coordinates, then computes one star's apparent position from an Earth-based
 * observer as a check.
 */
package org.obtenex.model.body;

import org.obtenex.digest.ModelData;
import org.obtenex.model.SkyModelData;
import org.obtenex.model.SkyModelImpl;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Distance;
import org.obtenex.model.math.PolarVector3;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.observer.ApparentObserver;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.PolarPosition;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;

public class Star extends GenericBody {
	/**
	 * One shape instance serves every star, since it holds no state.
	 */
	private static final StarShape shape = new StarShape();
	private StateVector sv;
	public Star(ReferenceNode base, String name, double x, double y, double z) {
		super(name, base);
		// The position is fixed at construction, and the time-dependent getState returns it
		// unchanged.
		sv = new StateVector(new Position(x, y, z));
	}

	public ReferenceNode getBase() {
		return base;
	}

	public StateVector getState(JulianDate time) {
		return sv;
	}
	
	public Shape getShape(StateVector observerState, JulianDate time) {
		return shape;
	}

	public StateVector getState(SurfacePoint point) {
		// Stars have no surface, so every surface point maps to the null state.
		return StateVector.NULL_STATE;
	}

	private static class StarShape implements Shape {

		public Angle getAngularDiameter() {
			return Angle.ZERO_ANGLE;
		}

		public Magnitude getMagnitude() {
			// TODO let some higher abstraction set 'standard' absolute magnitudes etc
			return Magnitude.BLACK;
		}

		public Angle getRadius(Angle direction) {
			return Angle.ZERO_ANGLE;
		}
		
	}
	
	private static void printStar(String id, String name, double rh, double rm, double rs, double dd, double dm, double ds, double dist) {
		// Right ascension in hours, minutes and seconds becomes degrees: 13h25m11.58s is 13.41988
		// h, times 15, about 201.298°.
		double ra  = ((rs/60.0+rm)/60.0 + rh)/24.0*360.0;
		// Each part carries its own sign, so a southern declination needs all three negative: −11,
		// −9, −40.76 gives about −11.1613°.
		double dec = (ds/60.0 + dm)/60.0 + dd;
		Angle ara = Angle.newFromDegrees(ra);
		Angle adec = Angle.newFromDegrees(dec);
		Distance adist = new Distance(dist);
		// The distance unit is passed through unchanged, so the printed coordinates share it.
		PolarVector3 pv = new PolarVector3(ara, adec, adist);
		Vector3 cart = pv.toCartesian();
		System.out.println("    <star id=\"" + id + "\" name=\"" + name + "\" x=\"" + cart.getX() + "\" y=\"" + cart.getY() + "\" z=\"" + cart.getZ() + "\" />");
	}
	

	public static void main(String[] args) throws Exception {
		// Right ascension (h, m, s), declination (d, m, s) and distance of reference stars
		printStar("HP 65474","Spica",13.0, 25.0, 11.58, -11.0, -9.0, -40.76, 262.19);
		printStar("HP ?    ","Regulus", 10.0, 8.0, 22.46, 11.0, 58.0, 1.9, 77.49);
		printStar("HP ?    ","Alhena",6.0, 37.0, 42.7, 16.0, 23.0, 57.9, 104.81);
		printStar("HP ?    ","Pollux",7.0, 45.0, 19.36, 28.0, 1.0, 34.7, 33.72);
		printStar("HP ?    ","Alnath", 5.0, 26.0, 17.5, 28.0, 36.0, 28.3, 131.04);
		printStar("HP ?    ","Aldebaran", 4.0, 35.0, 55.2, 16.0, 30.0, 35.1, 65.11);
		printStar("HP ?    ","Antares", 16.0, 29.0, 24.47, -26.0, -25.0, -55.0, 604.0);
		
		SkyModelData smd = ModelData.getStandardModelData();
		SkyModelImpl model = new SkyModelImpl("Solar System Barycenter ICRF", smd);
		// Observer attached to the node named Earth CIRS in the standard model data.
		Observer appaCIRSEarth = new ApparentObserver("appaCIRSEarth",model.getNode("Earth CIRS"));
	
		ReferenceNode testNode = model.getNode("Spica");
		
		JulianDate jd = model.getJulianDate(new DateValue(2.45446705E6, "TDB")); // Epoch
			
		// Apparent state of Spica from that observer at the epoch, converted to polar form for
		// printing.
		StateVector sv = appaCIRSEarth.getState(testNode, jd);
		
		PolarPosition pp = new PolarPosition(sv.getPosition());
		
		System.out.println("Polar position of Spica = " + pp.getTheta().asHMS() + " " + pp.getPhi().asDMS() + " " + pp.getDistance().toDouble()/9.46E15);

	}
}
