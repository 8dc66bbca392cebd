package org.obtenex.analysis.function;

import org.obtenex.model.ModelException;
import org.obtenex.model.math.Numeric;

/**
 * Iterator for model functions.  
 *
 * @param <T> The value type of the function being iterated by this iterator.
 */
public interface FunctionIterator<T extends Numeric> {
	/**
	 * @return Returns whether or not there is a non-<code>null</code> function point
	 * available to be retrieved with a call to <code>peek() or next()</code>
	 * @throws ModelException
	 */
	boolean hasNext() throws ModelException;
	
	/**
	 * @return the next function point, but does not advance the iterator.
	 * @throws ModelException
	 * @throws NoSuchElementException if there is no next point
	 */
	FunctionSolution<T> peek() throws ModelException; 

	/**
	 * @return The next function point.  
	 * @throws ModelException
	 * @throws NoSuchElementException if there is no next point
	 */
	FunctionSolution<T> next() throws ModelException; 
}
