/*
 * Holds a Cartesian 3D vector with distance, translation, scaling and cross product helpers, each
 * returning a new Vector3. The static angle functions take acos of the normalised dot product, and
 * their Derivative forms give its rate of change from the vectors' rates by the chain rule;
 * angleABC and its derivative reuse them by moving b to the origin.
 */
package org.obtenex.model.math;

public class Vector3 {

    public static final Vector3 ZERO_VECTOR = new Vector3(0.0, 0.0, 0.0);
    
    // Cartesian position
    protected double x;
    protected double y;
    protected double z;

    public Vector3() {
        x = 0.0;
        y = 0.0;
        z = 0.0;
    }

    public Vector3(Vector3 v2) {
        this.x = v2.x;
        this.y = v2.y;
        this.z = v2.z;
    }

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    /**
     * Euclidean length of v2 minus this, wrapped as a Distance.
     */
    public Distance distanceTo(Vector3 v2) {
        double dx = v2.x - x;
        double dy = v2.y - y;
        double dz = v2.z - z;

        return new Distance(Math.sqrt(dx * dx + dy * dy + dz * dz));
    }

    public Distance distanceToOrigin() {
        return distanceTo(ZERO_VECTOR);
    }

    public Vector3 add(Vector3 v) {
        return new Vector3(getX() + v.getX(), getY() + v.getY(), getZ() + v.getZ());
    }

    public Vector3 negative() {
        return new Vector3(-getX(), -getY(), -getZ());
    }

    public Vector3 translate(Vector3 translation) {
        return new Vector3(x + translation.x, y + translation.y, z + translation.z);
    }

    public Vector3 scale(double ratio) {
        return new Vector3(x * ratio, y * ratio, z * ratio);
    }

    public static Angle angularDistance(Vector3 a, Vector3 b) {
        // Example: (1, 0, 0) and (0, 1, 0) have dot product 0, so the angle is acos(0) = pi/2; a
        // zero-length vector makes the division 0/0.
        double adb = a.x * b.x + a.y * b.y + a.z * b.z;
        double la = Math.sqrt(a.x*a.x + a.y*a.y + a.z*a.z);
        double lb = Math.sqrt(b.x*b.x + b.y*b.y + b.z*b.z);
        // Rounding can put arg just past +-1 for parallel or opposite vectors; NaN stays NaN.
        double arg = Math.max(-1.0, Math.min(1.0, adb / (la * lb)));
        double phi = Math.acos(arg);
        
        return Angle.newFromRadians(phi);
    }
    
    public static Angle angularDistanceDerivative(Vector3 a, Vector3 da, Vector3 b, Vector3 db) {
        double adb = a.x * b.x + a.y * b.y + a.z * b.z;
        // Product rule for the dot product: d(a . b) = da . b + a . db.
        double dadb = da.x * b.x + a.x * db.x + 
                      da.y * b.y + a.y * db.y + 
                      da.z * b.z + a.z * db.z; 
        double la = Math.sqrt(a.x*a.x + a.y*a.y + a.z*a.z);
        // Derivative of |a| = sqrt(a . a), which reduces to (a . da) / |a|.
        double dla = 1 / (2 * Math.sqrt(a.x*a.x + a.y*a.y + a.z*a.z)) * 2 * 
                     (a.x * da.x + a.y * da.y + a.z * da.z);
        double lb = Math.sqrt(b.x*b.x + b.y*b.y + b.z*b.z);
        double dlb = 1 / (2 * Math.sqrt(b.x*b.x + b.y*b.y + b.z*b.z)) * 2 *
                     (b.x * db.x + b.y * db.y + b.z * db.z);
        double arg = adb / (la * lb);
        // Quotient rule for arg = (a . b) / (|a| |b|), one term per factor.
        double darg = dadb / (la * lb) - adb * dla / (la * la * lb) - adb * dlb / (la * lb * lb);
        // d acos(u) = -du / sqrt(1 - u^2); for parallel or opposite vectors arg is 1 or -1 and the
        // divisor is 0, so the result is not finite there.
        double dphi = -1 / Math.sqrt(1 - arg * arg) * darg;

        return Angle.newFromRadians(dphi);
    }
    
    /**
     * Angle at vertex b between the rays to a and c; for example a = (1, 0, 0), b at the origin
     * and c = (0, 1, 0) give pi/2.
     */
    public static Angle angleABC(Vector3 a, Vector3 b, Vector3 c) {
        Vector3 bNegative = b.negative();
        Vector3 ta = a.translate(bNegative);
        Vector3 tc = c.translate(bNegative);
        return Vector3.angularDistance(ta, tc);
    }

    public static Angle angleABCDerivative(Vector3 a, Vector3 da, Vector3 b, Vector3 db, Vector3 c, 
                                           Vector3 dc) {
        // The rates are shifted by db just as the positions are by b, since the rate of a - b is
        // da - db.
        Vector3 bNegative = b.negative();
        Vector3 dbNegative = db.negative();
        Vector3 ta = a.translate(bNegative);
        Vector3 tda = da.translate(dbNegative);
        Vector3 tc = c.translate(bNegative);
        Vector3 tdc = dc.translate(dbNegative);
        return Vector3.angularDistanceDerivative(ta, tda, tc, tdc);
    }
    
    public static Vector3 crossProduct(Vector3 a, Vector3 b) {
        //  Ax Bx     Ay Bz - Az By       x: i
        //  Ay By  =  Az Bx - Ax Bz       y: j
        //  Az Bz     Ax By - Ay Bx       z: k
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public Vector3 multiply(double factor){
        return new Vector3(x * factor, y *factor, z * factor);
    }
    
    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + "]";
    }

    /**
     * Prints a small angle between nearly parallel vectors, then the angle and its rate for nearly
     * opposite ones, where arg is close to -1.
     */
    public static void main(String[] args) {
        double epsilon = 0.01;
        Vector3 v11 = new Vector3(1.0, 0.0+epsilon, 0.0);
        Vector3 v21 = new Vector3(1.0, 0.0-epsilon, 0.0);
        Angle a1 = Vector3.angularDistance(v11, v21);
        System.out.println("v11 = " + v11 + ", v21 = " + v21 + ", a1 = " + a1);
        Vector3 v1 = new Vector3(1, 0.00001, 0);
        Vector3 v2 = new Vector3(-1, 0.00001, 0);
        Vector3 dv1 = new Vector3(0, 1, 0);
        Vector3 dv2 = new Vector3(0, 1, 0);
        Angle a = Vector3.angularDistance(v1, v2);
        System.out.println("v1 = " + v1 + ", v2 = " + v2 + ", a = " + a);
        Angle da = Vector3.angularDistanceDerivative(v1, dv1, v2, dv2);
        System.out.println("v1 = " + v1 + ", v2 = " + v2 + ", dv1 = " + dv1 + ", dv2 = " + dv2 + ", da = " + da);
    }
}
