package org.obtenex.analysis.solver;

import org.apache.commons.math.FunctionEvaluationException;

/**
 * A function suitable for algebraic solving. Consists of three methods:
 * the function itself, its derivative, and a <i>minimum
 * monotonic range</i>, which the solver uses as the step when it scans
 * the function for local maxima and minima.
 */
public interface AnalyticFunction {

    /**
     * Returns the minimum interval (in canonical units) between two points
     * within which no local maxima or minima occur.
     * 
     * @return The minimum interval between two points within which no
     *        local maxima or minima occur.
     */
    public double minimumMonotonicRange();

    /**
     * Evaluates the function at the specified point.
     * 
     * @param argument The argument to the function.
     * @return The evaluation result.
     */
    public double evaluate(double argument) throws FunctionEvaluationException;

    /**
     * Evaluates the first derivative of the function at the specified point.
     * 
     * @param argument The argument to the function, the same as that for
     *        evaluate().
     * @return The rate of change at the specified point.
     */
    public double derivative(double argument) throws FunctionEvaluationException;
}
