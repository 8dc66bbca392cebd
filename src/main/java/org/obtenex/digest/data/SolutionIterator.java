/*
 * Declares iteration over Solution objects in which checking, peeking and advancing can each throw
 * ModelException.
 */
package org.obtenex.digest.data;

import org.obtenex.model.ModelException;

/**
 * Iterates over {@link Solution}s.
 */
public interface SolutionIterator {

	boolean hasNext() throws ModelException;
	
	Solution peek() throws ModelException;
	
	Solution next() throws ModelException;
	
}
