/*
 * Defines a timescale whose offset from the root is read from a table of (Julian date, offset)
 * points with interpolation between them.
 */
package org.obtenex.model.time;

import edu.hws.jcm.functions.TableFunction;

public class FunctionTimescale extends AbstractTimescale {

    
    /**
     * Interpolation style codes. The chosen one is passed unchanged to TableFunction.
     */
    public static final int SMOOTH = 0;
    
    public static final int PIECEWISE_LINEAR = 1;
    
    public static final int STEP = 2;
    
    public static final int STEP_LEFT = 3;
    
    public static final int STEP_RIGHT = 4;

    public FunctionTimescale(String name, int interpolationStyle,
            double diffUnit, Point[] points) {
        super(name);
        // Written as !(diffUnit > 0) so that NaN is rejected too.
        if (!(diffUnit > 0)) {
            throw new IllegalArgumentException(
                    "diffUnit must be greater than 0.");
        }
        this.diffUnit = diffUnit;

        function = new TableFunction(interpolationStyle);
        // The library's constructor does not apply the style; setStyle does.
        function.setStyle(interpolationStyle);
        for (int i = 0; i < points.length; i++) {
            function.addPoint(points[i].getJd(), points[i].getDiff());
        }
    }



    protected double getDiff(DateValue dv) {
        // The table is sampled at the input's own value. So convertToRoot looks it up by the
        // local-scale date, while convertFromRoot looks it up by the root date. A table value of
        // 32 with diffUnit 1 yields 32 / 86400 ≈ 0.00037 days.
        double diff = function.getVal(dv.toDouble());
        diff *= diffUnit / JulianDate.SECONDS_IN_A_DAY;
        return diff;
    }

    protected double getReverseDiff(DateValue dv) {
        return getDiff(dv);
    }

    protected TableFunction function;

    protected double diffUnit;
    
    public static class Point {
        
        public Point(double jd, double diff) {
            this.jd = jd;
            this.diff = diff;
        }

        private double jd;

        private double diff;
        
        public double getDiff() {
            return diff;
        }
        public double getJd() {
            return jd;
        }
    }

}
