/*
 * Holds one solution found by an analysis: the goal type, the Julian date and the numeric value,
 * all fixed at construction, with ordering by date alone.
 */
package org.obtenex.analysis.function;

import org.obtenex.analysis.solver.AnalyticGoal;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.JulianDate;

public class FunctionSolutionImpl<T extends Numeric> implements FunctionSolution<T> {
	private AnalyticGoal type;
	private JulianDate date;
	private T value;

	public FunctionSolutionImpl(AnalyticGoal type, JulianDate date, T value) {
		this.type = type;
		this.date = date;
		this.value = value;
	}

	public AnalyticGoal getType() {
		return type;
	}

	public JulianDate getDate() {
		return date;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Ties on date give 0 even when type or value differ.
	 */
	public int compareTo(FunctionSolution<T> o) {
		return date.compareTo(o.getDate());
	}

	public String toString() {
		return type + " at " + date + ": " + value;
	}
}
