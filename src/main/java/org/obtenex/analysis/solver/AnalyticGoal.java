package org.obtenex.analysis.solver;

/**
 * What the solver should look for along the argument of an analytic
 * function, such that the solution
 *
 * - is a maximum or a minimum;
 * 
 * - is an ascending root or a descending root;
 * 
 * - corresponds to the specified value in an ascending direction;
 * 
 * - or corresponds to the specified value in a descending direction.
 */
public class AnalyticGoal {
    /**
     * Type codes are package-private so that only the solver switches on them. Only the two POINT
     * types carry a value.
     */
    static final int TYPE_MINIMUM = 1;
    static final int TYPE_MAXIMUM = 2;
    static final int TYPE_ASCENDING_ROOT = 4;
    static final int TYPE_DESCENDING_ROOT = 5;
    static final int TYPE_ASCENDING_POINT = 7;
    static final int TYPE_DESCENDING_POINT = 8;

    /**
     * Direction codes for the public constructor. They are mapped to a POINT type and are never
     * stored as a type themselves.
     */
    public static final int ASCENDING = 1001;
    public static final int DESCENDING = 1002;
    
    public static final AnalyticGoal MINIMUM = new AnalyticGoal(TYPE_MINIMUM);
    public static final AnalyticGoal MAXIMUM = new AnalyticGoal(TYPE_MAXIMUM);
    public static final AnalyticGoal ASCENDING_ROOT = new AnalyticGoal(TYPE_ASCENDING_ROOT);
    public static final AnalyticGoal DESCENDING_ROOT = new AnalyticGoal(TYPE_DESCENDING_ROOT);    
    public static final AnalyticGoal ASCENDING_HALFPI = new AnalyticGoal(ASCENDING, Math.PI/2.0);
    public static final AnalyticGoal DESCENDING_HALFPI = new AnalyticGoal(DESCENDING, Math.PI/2.0);
    public static final AnalyticGoal ASCENDING_PI = new AnalyticGoal(ASCENDING, Math.PI);
    public static final AnalyticGoal DESCENDING_PI = new AnalyticGoal(DESCENDING, Math.PI); 
    public static final AnalyticGoal ASCENDING_3HALFPI = new AnalyticGoal(ASCENDING, 3.*Math.PI/2.0);
    public static final AnalyticGoal DESCENDING_3HALFPI = new AnalyticGoal(DESCENDING, 3.*Math.PI/2.0); 

    private int type;
    private double value;

    /**
     * Leaves value at 0.0, and getValue rejects goals built this way.
     */
    private AnalyticGoal(int type) {
        this.type = type;
    }

    /**
     * Throws IllegalArgumentException for any direction other than ASCENDING or DESCENDING.
     */
    public AnalyticGoal(int direction, double value) {
        switch (direction) {
        case ASCENDING:
            this.type = TYPE_ASCENDING_POINT;
            break;
            
        case DESCENDING:
            this.type = TYPE_DESCENDING_POINT;
            break;
            
        default:
            throw new IllegalArgumentException("Invalid direction");
        }
        
        this.value = value;
    }

    int getType() {
        return type;
    }

    double getValue() {
        if (type != TYPE_ASCENDING_POINT && type != TYPE_DESCENDING_POINT) {
            throw new IllegalStateException("Type must be ASCENDING_POINT or DESCENDING_POINT to get value.");
        }

        return value;
    }

    @Override
    public int hashCode() {
        // The value is truncated to an int, so ASCENDING_PI hashes to 7 * 1000000 + 3 = 7000003.
        return type * 1000000 + (int) value;
    }

    @Override
    public String toString() {
        return "[type = " + type + ", value = " + value + "]";
    }
}
