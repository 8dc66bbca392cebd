package org.obtenex.digest.value;

import java.text.Format;
import java.text.NumberFormat;

import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;

/**
 * A value with the format that shows it. A null value means "no solution" and shows as null.
 */
public class FormattedValue<T> {
	private T value;
	private Format format;

	public FormattedValue(T value, Format format) {
		this.value = value;
		this.format = format;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Date formats take the UTC date as java.util.Date; plain number formats take the number.
	 */
	public String toString() {
		if (value == null) {
			return null;
		}
		Object formatted = value;
		if (value instanceof DateValue) {
			formatted = ((DateValue) value).asDate();
		} else if (format instanceof NumberFormat && value instanceof Numeric) {
			formatted = ((Numeric) value).toDouble();
		}
		return format.format(formatted);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FormattedValue)) {
			return false;
		}
		Object otherValue = ((FormattedValue<?>) obj).value;
		return value == null ? otherValue == null : value.equals(otherValue);
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
}
