/*
 * Holds a 3x3 matrix of doubles, stored row by row in a, used to turn coordinate frames. Rotations
 * are built by premultiplying the current matrix with an elementary or rotation-vector matrix, so
 * each rotate call acts after those already held once the result multiplies a vector through
 * multiply(Matrix3x3, Vector3). extractRotationVector recovers the vector that the rotation-vector
 * constructor takes, with the same sign convention, and transpose gives the inverse of a pure
 * rotation.
 */
package org.obtenex.model.math;

public class Matrix3x3 {

    private double[][] a;

    public Matrix3x3() {
        // Create identity matrix
        a = new double[3][3];
        a[0][0] = 1;
        a[1][1] = 1;
        a[2][2] = 1;
    }

    public Matrix3x3(double i) {
        // Create a matrix that is a constant multiple of the identity matrix
        a = new double[3][3];
        a[0][0] = i;
        a[1][1] = i;
        a[2][2] = i;
    }

    /**
     * The row arrays are stored as given, not copied, so later writes to them change this matrix;
     * each must hold at least three values since the other methods index 0 to 2.
     */
    public Matrix3x3(double[] row0, double[] row1, double[] row2) {
        // Create a matrix with the given values
        a = new double[3][];
        a[0] = row0;
        a[1] = row1;
        a[2] = row2;
    }

    /**
     * Copies element by element, so the new matrix shares no arrays with m.
     */
    public Matrix3x3(Matrix3x3 m) {
        a = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                a[j][i] = m.a[j][i];
            }
        }
    }

    public Matrix3x3(Vector3 rotationVector) {
        // Create a rotation matrix from the given rotation vector.
        // CAREFUL: This matrix rotates coordinate systems in the clockwise
        // direction about the rotation vector
        double x = -rotationVector.getX(); // negative to compensate for
        // anticlockwise
        double y = -rotationVector.getY(); // rotation of point by rotation
        double z = -rotationVector.getZ(); // vector

        // phi is the rotation angle, the vector's length; for a zero vector the division below is
        // skipped and x, y, z stay 0 with s = 0, c = 1 and f = 0, so the formula yields the
        // identity.
        double phi = Math.sqrt(x * x + y * y + z * z);
        double s = Math.sin(phi);
        double c = Math.cos(phi);
        double f = 1 - c;

        if (phi != 0) {
            // normalize
            x /= phi;
            y /= phi;
            z /= phi;
        }

        a = new double[3][3];

        // Rodrigues' rotation formula for the unit axis (x, y, z) and angle phi, built on the
        // negated axis so the matrix turns frames rather than points.
        a[0][0] = x * x * f + c;
        a[0][1] = x * y * f + z * s;
        a[0][2] = x * z * f - y * s;

        a[1][0] = y * x * f - z * s;
        a[1][1] = y * y * f + c;
        a[1][2] = y * z * f + x * s;

        a[2][0] = z * x * f + y * s;
        a[2][1] = z * y * f - x * s;
        a[2][2] = z * z * f + c;
    }

    public double getValue(int row, int column) {
        return a[row][column];
    }

    public Matrix3x3 rotateX(Angle angle) {
        double sin = angle.sin();
        double cos = angle.cos();
        // Premultiplying puts this elementary rotation after the ones already in the matrix;
        // swapping the arguments would apply it first.
        return multiply(new Matrix3x3(new double[] { 1, 0, 0 }, new double[] {
                0, cos, -sin }, new double[] { 0, sin, cos }), this);
    }

    public Matrix3x3 rotateY(Angle angle) {
        double sin = angle.sin();
        double cos = angle.cos();
        return multiply(new Matrix3x3(new double[] { cos, 0, sin }, new double[] {
                0, 1, 0 }, new double[] { -sin, 0, cos }), this);
    }

    public Matrix3x3 rotateZ(Angle angle) {
        double sin = angle.sin();
        double cos = angle.cos();
        return multiply(new Matrix3x3(new double[] { cos, -sin, 0 }, new double[] {
                sin, cos, 0 }, new double[] { 0, 0, 1 }), this);
    }

    public Matrix3x3 rotate(Vector3 rotationVector) {
        return multiply(new Matrix3x3(rotationVector), this);
    }

    public Vector3 extractRotationVector() {
        // axis of rotation (non-normalized) determined from antisymmetric
        // components
        double x = a[1][2] - a[2][1];
        double y = a[2][0] - a[0][2];
        double z = a[0][1] - a[1][0];

        // For a rotation by phi the antisymmetric differences have length 2 sin phi and the trace
        // minus 1 is 2 cos phi, so atan2 recovers phi in 0 to pi without normalising either.
        double s2 = Math.sqrt(x * x + y * y + z * z);
        if (s2 != 0) {
            double c2 = a[0][0] + a[1][1] + a[2][2] - 1;
            double phi = Math.atan2(s2, c2);

            // Scaling by -phi/s2 gives a vector of length phi along the axis, negated to match the
            // constructor; for example a matrix built from (0, 0, 0.5) has z difference -2 sin
            // 0.5, and -0.5 / (2 sin 0.5) times that gives back 0.5.
            double f = -phi / s2; // negative to compensate for clockwise
            // rotation of coordinate system
            return new Vector3(x * f, y * f, z * f);
        } else {
            // implies there is no rotation in original rotation matrix
            return new Vector3(0, 0, 0);
        }
    }

    public Matrix3x3 transpose() {
        // Starts from the zero matrix and fills every element; for a rotation the transpose is its
        // inverse.
        Matrix3x3 result = new Matrix3x3(0);

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                result.a[j][i] = a[i][j];
            }
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < a.length; i++) {
            if (i > 0) {
                sb.append("\n,");
            }
            sb.append("[");
            for (int j = 0; j < a[i].length; j++) {
                if (j > 0) {
                    sb.append(", ");
                }
                sb.append(a[i][j]);
            }
            sb.append("]");
        }
        sb.append("]");
        return sb.toString();
    }

    public static Matrix3x3 multiply(Matrix3x3 a, Matrix3x3 b) {

        // c begins as the zero matrix so each += sum of row i of a times column j of b starts at
        // 0; multiply(a, b) on a vector thus applies b first, then a.
        Matrix3x3 c = new Matrix3x3(0);

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    c.a[i][j] += a.a[i][k] * b.a[k][j];
                }
            }
        }

        return c;
    }

    public static Vector3 multiply(Matrix3x3 a, Vector3 b) {

        double[] v = new double[3];

        for (int k = 0; k < 3; k++) {
            // Row k of a dotted with b gives component k.
            v[k] = a.a[k][0] * b.getX() + a.a[k][1] * b.getY() + a.a[k][2]
                    * b.getZ();
        }

        return new Vector3(v[0], v[1], v[2]);
    }

    /**
     * Builds a rotation from two elementary turns, recovers its rotation vector, applies that
     * again and prints the results.
     */
    public static void main(String[] args) {
        Matrix3x3 m = new Matrix3x3(1.0);
        m = m.rotateX(new Angle(1.0));
        m = m.rotateY(new Angle(0.5));
        Vector3 rv = m.extractRotationVector();
        Matrix3x3 m2 = new Matrix3x3(1.0);
        m2 = m2.rotate(rv);

        m = m.rotate(rv);
        System.out.println("m: " + m);

        Vector3 v = new Vector3(1.0, 0.0, 0.0);
        System.out.println(v);
        Vector3 v2 = multiply(m, v);
        System.out.println("transformed: " + v2);
    }
}
