/*
 * Adapts an observer-bound function of time to a numeric solver. getPoint turns the date range
 * into TAI doubles, asks the solver for a point of the requested goal, and turns the double it
 * returns back into a date paired with the function value there. Subclasses supply evaluate and
 * derivative. An inner adapter exposes them to the solver as double-to-double functions and wraps
 * each ModelException in a FunctionEvaluationException, which getPoint unwraps again. The time
 * model is taken from the observer's model once, at construction.
 */
package org.obtenex.analysis.function;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.math.FunctionEvaluationException;
import org.obtenex.analysis.solver.AnalyticFunction;
import org.obtenex.analysis.solver.AnalyticGoal;
import org.obtenex.analysis.solver.AnalyticSolution;
import org.obtenex.analysis.solver.Solver;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.JulianDateFactory;
import org.obtenex.model.time.TimeInterval;

public abstract class ObserverFunctionImpl<T extends Numeric> implements ObserverFunction<T> {

	private static Log LOG = LogFactory.getLog(ObserverFunctionImpl.class);

	protected static final String timescaleName = "TAI";

	// minimum time range over which the function is guaranteed to be monotonic.
	protected TimeInterval minMonotonicRange;

	protected Observer observer;

	protected JulianDateFactory timeModel;

	protected Solver analyzer;

	private AnalyticFunction analyticFunction;
	
	protected ObserverFunctionImpl(Observer observer, TimeInterval minMonotonicRange) {
		analyzer = Solver.getInstance();
		analyticFunction = new AnalyticFunctionImpl();

		this.observer = observer;
		// Requires the observer to have a model that has a time model; it is read once and kept
		// for every later date conversion.
		this.timeModel = observer.getModel().getTimeModel();
		this.minMonotonicRange = minMonotonicRange;
	}

	public FunctionSolution<T> getPoint(AnalyticGoal pointType, JulianDate startJD, JulianDate endJD) 
			throws ModelException 
	{
		// find next function point
		AnalyticSolution point;
		long startTime = System.currentTimeMillis();
		try {
			point = analyzer.findSolution(pointType, analyticFunction, 
					startJD.getDouble(timescaleName), endJD.getDouble(timescaleName));
		} catch (FunctionEvaluationException e) {
			// Restores the ModelException that AnalyticFunctionImpl wrapped when evaluate or
			// derivative failed, so callers see the model's own error type.
			throw (ModelException) e.getCause();
		}
		LOG.debug("Calculating function " + this + ": apt=" + pointType + ", start=" + startJD + ""
				+ ", end=" + endJD + "; run time = " 
			+ (System.currentTimeMillis() - startTime));
		if (point == null) {
			// A null result tells callers such as FunctionCache that the range held no point of
			// this goal.
			return null;
		}

		JulianDate date = timeModel.getJulianDate(timescaleName, point.getValue());
		// The solver returns only a time as a TAI double, so the function value is computed here
		// at the converted date.
		T value = evaluate(date);
		return new FunctionSolutionImpl<T>(point.getType(), date, value);
	}

	public TimeInterval minimumMonotonicRange() {
		return minMonotonicRange;
	}
	
	/** 
	 * An instance of AnalyticFunction that delegates back into this function
	 * so that the solver can analyze it. 
	 */
	private class AnalyticFunctionImpl implements AnalyticFunction {

		public double evaluate(double x) throws FunctionEvaluationException {
			JulianDate jd = timeModel.getJulianDate(timescaleName, x);
			try {
				return ObserverFunctionImpl.this.evaluate(jd).toDouble();
			} catch (ModelException e) {
				throw new FunctionEvaluationException(x, "Error evaluating function", e);
			}
		}

		/**
		 * Returns the first derivative of the function at the specified date.
		 * @param x
		 * @throws FunctionEvaluationException
		 */
		public double derivative(double x) throws FunctionEvaluationException {
			JulianDate jd = timeModel.getJulianDate(timescaleName, x);
			try {
				return ObserverFunctionImpl.this.derivative(jd).toDouble();
			} catch (ModelException e) {
				throw new FunctionEvaluationException(x, "Error evaluating function", e);
			}
		}

		public double minimumMonotonicRange() {
			// Given in days to match the x values the solver passes, which are Julian dates in
			// TAI.
			return ObserverFunctionImpl.this.minMonotonicRange.inDays();
		}

	}
}
