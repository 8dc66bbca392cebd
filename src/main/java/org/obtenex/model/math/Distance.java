/*
 * Wraps a length as a double, with Numeric arithmetic and ordering that accept only other Distance
 * values and always return new objects.
 */
package org.obtenex.model.math;

public class Distance implements Numeric {

    public static final Distance ZERO_DISTANCE = new Distance(0.0);
    
    private double value;
    
    public Distance(double value) {
        this.value = value;
    }
    
    public double toDouble() {
        return value;
    }
    
    public Distance plus(Distance d) {
        return new Distance(value + d.value);
    }
    
    public Distance minus(Distance d) {
        return new Distance(value - d.value);
    }
    
    /**
     * The Numeric overloads throw IllegalArgumentException for any other Numeric type and hand
     * Distance values on to the typed methods.
     */
    public Distance plus(Numeric a) {
        if (!(a instanceof Distance))
            throw new IllegalArgumentException("Cannot add non-distance to distance");
        return plus((Distance) a);
    }

    public Distance minus(Numeric a) {
        if (!(a instanceof Distance))
            throw new IllegalArgumentException(
                    "Cannot subtract non-distance to distance");
        return minus((Distance) a);
    }

    /**
     * Orders by Double.compareTo on the raw values, so NaN sorts above every number and -0.0 below
     * 0.0.
     */
    public int compareTo(Numeric other) {
        if (!(other instanceof Distance)) {
            throw new IllegalArgumentException(
                    "Distance cannot be compared to non-Distance Numeric type: "
                            + other.getClass());
        }

        Double ourDouble = toDouble();
        return ourDouble.compareTo(other.toDouble());
    }

    @Override
    public String toString() {
        return "" + value;
    }
}
