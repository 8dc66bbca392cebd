package org.obtenex.digest.value;

import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;

/**
 * An event found by a function: its date, its value and its category, formatted for display.
 * Ordered by date.
 */
public class FormattedSolution implements Comparable<FormattedSolution> {
	private FormattedValue<DateValue> x;
	private FormattedValue<Numeric> y;
	private String category;

	public FormattedSolution(FormattedValue<DateValue> x, FormattedValue<Numeric> y, String category) {
		this.x = x;
		this.y = y;
		this.category = category;
	}

	public FormattedValue<DateValue> getX() {
		return x;
	}

	public FormattedValue<Numeric> getY() {
		return y;
	}

	public String getCategory() {
		return category;
	}

	public int compareTo(FormattedSolution o) {
		return x.getValue().compareTo(o.x.getValue());
	}
}
