/*
 * Represents a vector by azimuth theta in the x-y plane, elevation phi above it and a length, and
 * converts to and from Vector3. A polar vector can also serve as a reference point: its polarizing
 * matrix turns the frame so the reference lies on the +x axis, and polarize and depolarize use
 * that frame to split a Cartesian vector, such as a velocity at that point, into radial, theta and
 * phi parts and back. The separation methods convert to Cartesian form and rely on Vector3's angle
 * functions.
 */
package org.obtenex.model.math;

public class PolarVector3 {

    public static final PolarVector3 ZERO_VECTOR = new PolarVector3(Angle.ZERO_ANGLE, Angle.ZERO_ANGLE, Distance.ZERO_DISTANCE);

    // position in polar coordinates
    private Angle theta; // azimuthal angle in the x-y plane
    private Angle phi; // elevation above the x-y plane
    private Distance length; // vector length

    public PolarVector3(Angle theta, Angle phi, Distance length) {
        this.theta = theta;
        this.phi = phi; // 90 - inclination
        this.length = length;
    }

    public PolarVector3(Vector3 v) {

        double x = v.getX();
        double y = v.getY();
        double z = v.getZ();

        // Example: (0, 1, 1) gives theta = pi/2, phi = atan2(1, 1) = pi/4 and length sqrt(2).
        double xySquared = x * x + y * y;
        double lengthSquared = xySquared + z * z;

        // On the z axis the azimuth is undefined and is set to 0; otherwise atan2's -pi to pi
        // result is shifted into 0 to 2 pi.
        if (xySquared == 0) {
            theta = Angle.newFromRadians(0.0);
        } else {
            double theta = Math.atan2(y, x);
            if (theta < 0) {
                theta += 2.0 * Math.PI;
            }
            this.theta = Angle.newFromRadians(theta);
        }

        if (z == 0) {
            phi = Angle.newFromRadians(0.0);
        } else {
            // atan2 with a non-negative second argument keeps phi within -pi/2 to pi/2.
            phi = Angle.newFromRadians(Math.atan2(z, Math.sqrt(xySquared)));
        }

        length = new Distance(Math.sqrt(lengthSquared));
    }

    /**
     * Converts the polar vector back to a 3d cartesian vector.
     */
    public Vector3 toCartesian() {
        // Inverse of the Cartesian constructor: the x-y projection has length times cos phi as its
        // length.
        double cp = phi.cos();
        double dl = length.toDouble();

        return new Vector3(theta.cos() * cp * dl, theta.sin() * cp * dl,
                phi.sin() * dl);
    }

    public Matrix3x3 getPolarizingMatrix() {
        Matrix3x3 m = new Matrix3x3(1.0);

        // Rotating by -theta about z brings this vector into the x-z plane, then turning by phi
        // about y lays it on +x, so m maps this vector to (length, 0, 0), the direction of
        // increasing theta to +y and that of increasing phi to +z.
        m = m.rotateZ(Angle.newFromRadians(-theta.getRadians()));
        m = m.rotateY(Angle.newFromRadians(phi.getRadians()));

        return m;
    }

    public PolarVector3 polarize(Vector3 v) {
        Matrix3x3 m = this.getPolarizingMatrix();
        Vector3 newV = Matrix3x3.multiply(m, v);

        Angle vTheta;
        if (Math.abs(phi.getRadians()) >= Math.PI / 2.0) {
            // on the pole the minor circle degenerates to a singleton point, so
            // any initial theta can be taken
            vTheta = Angle.newFromRadians(0.0);
        } else {
            // The sideways component over the radius of the circle of latitude gives the change in
            // theta; the vertical component over length gives the change in phi, and the radial
            // component is kept as the length.
            double minorRadius = length.toDouble() * phi.cos();
            vTheta = Angle.newFromRadians(newV.getY() / minorRadius);
        }

        Angle vPhi = Angle.newFromRadians(newV.getZ() / length.toDouble());

        return new PolarVector3(vTheta, vPhi, new Distance(newV
                .getX()));
    }

    public Vector3 depolarize(PolarVector3 v) {
        Angle vTheta = v.theta;
        Angle vPhi = v.phi;
        double cx = v.length.toDouble(); // The associated vectors have the same
        // length.
        double cz = vPhi.getRadians() * length.toDouble();

        // Undoes polarize: each part is scaled back by the same radius, and the transpose, the
        // inverse of the rotation, returns the vector to the original frame.
        double minorRadius = length.toDouble() * phi.cos();
        double cy = vTheta.getRadians() * minorRadius;

        Vector3 cV = new Vector3(cx, cy, cz);

        Matrix3x3 m = this.getPolarizingMatrix();
        return Matrix3x3.multiply(m.transpose(), cV);
    }

    public static Angle angularSeparation(PolarVector3 p1, PolarVector3 p2) {
        Vector3 c1 = p1.toCartesian();
        Vector3 c2 = p2.toCartesian();
        return Vector3.angularDistance(c1, c2);
    }

    /**
     * pv1 and pv2 are rates in the polarized form about p1 and p2; depolarize turns them into
     * Cartesian rates for the chain-rule derivative in Vector3.
     */
    public static Angle angularSeparationDerivative(PolarVector3 p1,
            PolarVector3 pv1, PolarVector3 p2, PolarVector3 pv2) {
        Vector3 c1 = p1.toCartesian();
        Vector3 c2 = p2.toCartesian();

        Vector3 cv1 = p1.depolarize(pv1);
        Vector3 cv2 = p2.depolarize(pv2);

        return Vector3.angularDistanceDerivative(c1, cv1, c2, cv2);
    }

    public Distance getLength() {
        return length;
    }

    public Angle getPhi() {
        return phi;
    }

    public Angle getTheta() {
        return theta;
    }

    /**
     * The azimuth angle is pi minus the theta coordinate normalized to the
     * range -pi to pi, brought into the range 0 to 2 pi.
     */
    public Angle getAzimuth() {
        // For example theta = pi/4 gives pi - pi/4 = 3pi/4, and theta = 3pi/2 normalises to -pi/2
        // and gives 3pi/2.
        double normal = theta.normalize_PitoPi().getRadians();
        normal = Math.PI - normal;

        if (normal < 0.0) {
            normal += 2.0 * Math.PI;
        }
        return Angle.newFromRadians(normal);
    }

    public Angle getElevation() {
        return getPhi();
    }

    @Override
    public String toString() {
        // Angles print in degrees, arcminutes and arcseconds through asDMS.
        return "[" + theta.asDMS() + ", " + phi.asDMS() + ", " + length + "]";
    }

    /**
     * A main routine to test the functionality of this class
     */
    public static void main(String[] args) {

        // compute some example values
        Vector3 p1 = new Vector3(-369350001.6734009, 73589573.75930786,
                -77336356.38632965);
        System.out.println("p1 = " + p1);
        PolarVector3 pp1 = new PolarVector3(p1);
        System.out.println("pp1 = " + pp1);
        Vector3 v1 = new Vector3(4007.479061293532, 23544.237633566823,
                3332.58088555847);
        System.out.println("v1 = " + v1);
        // Round-trips a position and a velocity through the polar form so the printed p2 and v2
        // can be set against p1 and v1.
        PolarVector3 pv1 = pp1.polarize(v1);
        System.out.println("pv1 = " + pv1);

        Vector3 p2 = pp1.toCartesian();
        System.out.println("p2 = " + p2);
        Vector3 v2 = pp1.depolarize(pv1);
        System.out.println("v2 = " + v2);
    }
}
