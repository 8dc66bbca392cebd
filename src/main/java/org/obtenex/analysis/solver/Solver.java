/*
 * Finds extrema, roots and level crossings of an AnalyticFunction between two arguments.
 * findSolution mirrors a backward search and wraps the function so that each goal becomes either a
 * forward maximum search or a forward ascending-root search. The maximum search steps by
 * minimumMonotonicRange until the derivative turns from positive to negative, then runs a Brent
 * solve on the derivative over that bracket. The root search hops from extremum to extremum, so
 * each hop covers a monotonic stretch, and then runs a Brent solve on the function itself. The
 * helpers return positive infinity when nothing lies before the limit, and findSolution turns that
 * into null.
 */
package org.obtenex.analysis.solver;

import org.apache.commons.math.ConvergenceException;
import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.UnivariateRealFunction;
import org.apache.commons.math.analysis.UnivariateRealSolver;
import org.apache.commons.math.analysis.UnivariateRealSolverFactory;

/**
 * Solver provides methods to find a solution to an {@link AnalyticGoal} for
 * an {@link AnalyticFunction} between a start and a limit, using the Brent
 * algebraic solver in conjunction with an algorithmic minimum and maximum
 * search.
 * 
 * Searches always run forward; a backward search is turned into a forward
 * one by reversing the function's argument.
 */
public class Solver {
    /**
     * Equals the positive infinity that the forward searches return when they find nothing before
     * the limit.
     */
    private static final double POINT_NOT_FOUND = Double.POSITIVE_INFINITY;
    private static Solver instance;
    /**
     * Commons Math factory; each search asks it for a fresh Brent solver bound to the function or
     * the derivative.
     */
    private UnivariateRealSolverFactory factory;

    private Solver() {
        factory = UnivariateRealSolverFactory.newInstance();
    }

    /**
     * Adapts evaluate() to the Commons Math function type, so Brent finds zeros of the function
     * itself.
     */
    private class PrimaryFunction implements UnivariateRealFunction {
        private AnalyticFunction function;

        public PrimaryFunction(AnalyticFunction function) {
            this.function = function;
        }

        public double value(double argument) throws FunctionEvaluationException {
            return function.evaluate(argument);
        }
    }

    /**
     * Adapts derivative() instead, so Brent zeros of this function are the extrema of the
     * original.
     */
    private class DerivativeFunction implements UnivariateRealFunction {
        private AnalyticFunction function;

        public DerivativeFunction(AnalyticFunction function) {
            this.function = function;
        }

        public double value(double argument) throws FunctionEvaluationException {
            return function.derivative(argument);
        }
    }

    /**
     * Flips the sign of the value and the slope, which turns maxima into minima and descending
     * crossings into ascending ones. The monotonic range is unchanged.
     */
    private class NegatedAnalyticFunction implements AnalyticFunction {
        private AnalyticFunction core;

        public NegatedAnalyticFunction(AnalyticFunction core) {
            this.core = core;
        }

        public double evaluate(double argument) throws FunctionEvaluationException {
            return -core.evaluate(argument);
        }

        public double derivative(double argument) throws FunctionEvaluationException {
            return -core.derivative(argument);
        }

        public double minimumMonotonicRange() {
            return core.minimumMonotonicRange();
        }
    }

    /**
     * Adds a constant to every value, so a crossing of level v becomes a root when the shift is
     * -v. The slope is unchanged.
     */
    private class ShiftedAnalyticFunction implements AnalyticFunction {
        private AnalyticFunction core;
        private double shift;

        public ShiftedAnalyticFunction(AnalyticFunction core, double shift) {
            this.core = core;
            this.shift = shift;
        }

        public double evaluate(double argument) throws FunctionEvaluationException {
            return core.evaluate(argument) + shift;
        }

        public double derivative(double argument) throws FunctionEvaluationException {
            return core.derivative(argument);
        }

        public double minimumMonotonicRange() {
            return core.minimumMonotonicRange();
        }
    }

    /**
     * Mirrors the argument, g(x) = f(-x). By the chain rule g'(x) = -f'(-x), so an ascending
     * stretch of f read backward is descending in g.
     */
    private class ReversedAnalyticFunction implements AnalyticFunction {
        private AnalyticFunction core;

        public ReversedAnalyticFunction(AnalyticFunction core) {
            this.core = core;
        }

        public double evaluate(double argument) throws FunctionEvaluationException {
            return core.evaluate(-argument);
        }

        public double derivative(double argument) throws FunctionEvaluationException {
            return -core.derivative(-argument);
        }

        public double minimumMonotonicRange() {
            return core.minimumMonotonicRange();
        }
    }

    /**
     * Finds a solution to the analytic problem defined by its goal
     * {@code goal} and the function {@code func}, searching from
     * {@code start} towards {@code limit}. If {@code start} is greater than
     * {@code limit}, the search runs backward.
     * 
     * @param goal
     *            What analytic solution we're looking to find.
     * @param func
     *            The function to solve.
     * @param start
     *            Where to start looking for a solution.
     * @param limit
     *            Where to stop looking for a solution.
     * @return The solution found, or null if there is none before the limit.
     * @throws FunctionEvaluationException
     *             If the function could not be evaluated.
     */
    public AnalyticSolution findSolution(AnalyticGoal goal, AnalyticFunction func, double start, double limit)
            throws FunctionEvaluationException {
        AnalyticFunction tmpFunc = func;
        boolean reversed = false;

        // A backward search becomes a forward one on the mirrored function. For example, a search
        // from start 5 to limit 1 becomes a search from -5 to -1.
        if (start > limit) {
            reversed = !reversed;
            tmpFunc = new ReversedAnalyticFunction(tmpFunc);
            start = -start;
            limit = -limit;
        }

        double value;

        switch (goal.getType()) {
        case AnalyticGoal.TYPE_MINIMUM:
            value = findForwardMinimum(tmpFunc, start, limit);
            break;

        case AnalyticGoal.TYPE_MAXIMUM:
            value = findForwardMaximum(tmpFunc, start, limit);
            break;

        // Mirroring turns an ascending root of f into a descending root of g. The extra negation
        // restores it as an ascending root, so the one forward helper serves both directions.
        case AnalyticGoal.TYPE_ASCENDING_ROOT:
            if (reversed) {
                tmpFunc = new NegatedAnalyticFunction(tmpFunc);
            }

            value = findForwardAscendingRoot(tmpFunc, start, limit);
            break;

        case AnalyticGoal.TYPE_DESCENDING_ROOT:
            if (!reversed) {
                tmpFunc = new NegatedAnalyticFunction(tmpFunc);
            }

            value = findForwardAscendingRoot(tmpFunc, start, limit);
            break;

        // Shifting by -value turns the level crossing into a root. From here the direction logic
        // is the same as for roots.
        case AnalyticGoal.TYPE_ASCENDING_POINT:
            tmpFunc = new ShiftedAnalyticFunction(tmpFunc, -goal.getValue());

            if (reversed) {
                tmpFunc = new NegatedAnalyticFunction(tmpFunc);
            }

            value = findForwardAscendingRoot(tmpFunc, start, limit);
            break;

        case AnalyticGoal.TYPE_DESCENDING_POINT:
            tmpFunc = new ShiftedAnalyticFunction(tmpFunc, -goal.getValue());

            if (!reversed) {
                tmpFunc = new NegatedAnalyticFunction(tmpFunc);
            }

            value = findForwardAscendingRoot(tmpFunc, start, limit);
            break;

        default:
            throw new IllegalArgumentException("Unknown analytic goal type: " + goal);
        }

        if (value == Double.POSITIVE_INFINITY) {
            return null;
        }

        // The helpers worked in mirrored coordinates, so the argument is mirrored back before it
        // is returned.
        if (reversed) {
            value = -value;
        }

        return new AnalyticSolutionImpl(goal, value);
    }

    private double findForwardMaximum(AnalyticFunction func, double start, double limit)
            throws FunctionEvaluationException {
        double begin = start;
        double end = start;
        double prev = 0.;
        // prev starts at 0, which is not greater than 0, so at least one step with a positive
        // derivative must come before a maximum is accepted.
        double next = func.derivative(begin);

        // Step forward until the derivative changes from positive to negative.
        do {
            // end is tested before the step, so the final bracket can overrun the limit by one
            // range. The check on c after the solve catches that case.
            if (end > limit) {
                return Double.POSITIVE_INFINITY;
            }

            // Points with a zero derivative do not move the bracket start, so begin always keeps
            // the last point whose slope was nonzero.
            if (next != 0) {
                prev = next;
                begin = end;
            }

            end += func.minimumMonotonicRange();
            next = func.derivative(end);
        } while (!(prev > 0. && next < 0.));

        UnivariateRealSolver solver = factory.newBrentSolver(new DerivativeFunction(func));
        double c;

        try {
            c = solver.solve(begin, end);
        }
        catch (ConvergenceException e) {
            throw new InternalError("UnivariateRealSolver returned exception: " + e);
        }

        // A result equal to start is pushed ahead by the solver's accuracy, so the point returned
        // always lies strictly after start.
        if (c == start) {
            double tolerance = Math.max(solver.getRelativeAccuracy() * Math.abs(c), solver.getAbsoluteAccuracy());
            c += tolerance;
        }

        if (c > limit) {
            return Double.POSITIVE_INFINITY;
        }

        return c;
    }

    private double findForwardMinimum(AnalyticFunction func, double start, double limit)
            throws FunctionEvaluationException {
        // A minimum of f is a maximum of -f, and both have the same argument.
        return findForwardMaximum(new NegatedAnalyticFunction(func), start, limit);
    }

    private double findForwardAscendingRoot(AnalyticFunction func, double start, double limit)
            throws FunctionEvaluationException {
        double begin = start;
        double end = start;

        double prev = 0.;
        double next = func.evaluate(begin);

        // Jump between successive extrema until the function changes from
        // negative to positive.
        do {
            // At the limit, only an exact zero that is rising counts as a root. Any other value
            // means no ascending root exists in range.
            if (end == limit) {
                if (next == 0. && func.derivative(end) > 0) {
                    return end;
                }

                return Double.POSITIVE_INFINITY;
            }

            prev = next;
            begin = end;

            // Every hop after the first is pushed one range past the extremum just found, so the
            // next search does not land on that extremum again. The first hop starts at start
            // itself.
            if (end > start) {
                end += func.minimumMonotonicRange();
            }

            // From a non-negative value the function can only rise through zero after it falls, so
            // the search first heads for the next minimum. From a negative value, a crossing must
            // lie before the next maximum. Example with sin and start 0: the first hop reaches a
            // minimum near 4.712, where the value is -1. The second hop reaches a maximum near
            // 7.854, where the value is 1. Brent then solves on [4.712, 7.854] and gives about
            // 6.283.
            if (prev >= 0.) {
                end = findForwardMinimum(func, end, limit);
            }
            else {
                end = findForwardMaximum(func, end, limit);
            }

            // When no further extremum lies in range, the rest of the interval up to the limit is
            // tested as one final stretch.
            if (end == Double.POSITIVE_INFINITY) {
                end = limit;
            }

            next = func.evaluate(end);
        } while (!(prev < 0. && next > 0.));

        // Here f(begin) is below zero and f(end) is above zero, so the interval is a valid bracket
        // for Brent.
        UnivariateRealSolver solver = factory.newBrentSolver(new PrimaryFunction(func));
        double c;

        try {
            c = solver.solve(begin, end);

            if (c == start) {
                double tolerance = Math.max(solver.getRelativeAccuracy() * Math.abs(c), solver.getAbsoluteAccuracy());
                c += tolerance;
            }

            return c;
        }
        catch (ConvergenceException e) {
            throw new InternalError("UnivariateRealSolver returned exception: " + e);
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every call
     * after it.
     */
    public static Solver getInstance() {
        if (instance == null) {
            instance = new Solver();
        }

        return instance;
    }

    /**
     * Holds the goal and the argument found, in the caller's original coordinates.
     */
    private class AnalyticSolutionImpl implements AnalyticSolution {
        private AnalyticGoal type;
        private double value;

        public AnalyticSolutionImpl(AnalyticGoal type, double value) {
            this.type = type;
            this.value = value;
        }

        public AnalyticGoal getType() {
            return type;
        }

        public double getValue() {
            return value;
        }
    }
}
