package org.obtenex.analysis.function;

import org.obtenex.analysis.solver.AnalyticGoal;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.JulianDate;

/** 
 * Represents a specific point in an ObserverFunction - the date and function types, the function value at that date,
 * and an enumeration value indicating the type of point (e.g. critical point, transition, etc.)
 * Implements <code>Comparable</code> based on a comparison on the dates.
 *
 * @param <T> The return type of the function.
 */
public interface FunctionSolution<T extends Numeric> extends Comparable<FunctionSolution<T>> {
	
	/**
	 * @return the type of point of this point represents. 
	 */
	AnalyticGoal getType();
	
	/**
	 * @return the date this function point occurs at.
	 */
	JulianDate getDate();
	
	/**
	 * @return the value of the function at the date returned by <code>getDate</code>.
	 */
	T getValue();

}
