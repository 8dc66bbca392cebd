package org.obtenex.digest.data;

import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;

/**
 * Represents a single instance of very generic occurence, namely a function
 * that has a non-simultaneous interest-dependent multiple datapoints over 
 * a period of time.
 */
public interface Solution extends Comparable<Solution>{

	/**
	 * @return The date and time of the datapoint.
	 */
	DateValue getDate();
	
	/**
	 * @return The value.
	 */
	Numeric getValue();
}
