package org.obtenex.analysis.solver;

/**
 * A solution returned from {@link Solver#findSolution}: the
 * {@link AnalyticGoal} it satisfies and the argument of the
 * {@link AnalyticFunction} at which it was found.
 */
public interface AnalyticSolution {

    public AnalyticGoal getType();

    /**
     * The argument in the caller's own search direction, already un-reversed.
     */
    public double getValue();
}
