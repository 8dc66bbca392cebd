package org.obtenex.analysis.function;

import org.obtenex.analysis.solver.AnalyticGoal;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;

/** 
 * Function of time with reference to an Observer.
 *
 * @param <T> The return type of the function.
 */
public interface ObserverFunction<T extends Numeric> {

	/**
	 * @return The shortest time interval over which the function is guaranteed
	 * to be monotonic.
	 */
	TimeInterval minimumMonotonicRange();
	
	/**
	 * Evaluates the function at specified date.
	 * @param date
	 * @return The function value at the given date.
	 * @throws ModelException
	 */
	T evaluate(JulianDate date) throws ModelException;

	/**
	 * Returns the first derivative of the function at the specified date.
	 * @param date
	 * @return The first derivative of the function at the given date.
	 * @throws ModelException
	 */
	T derivative(JulianDate date) throws ModelException;
	
	/**
	 * Finds a point of the given type between beginDate and endDate, or returns null when there is
	 * none. FunctionCache treats null as "range searched, nothing found".
	 */
	FunctionSolution<T> getPoint(AnalyticGoal type, JulianDate beginDate, JulianDate endDate) 
			throws ModelException;
}
