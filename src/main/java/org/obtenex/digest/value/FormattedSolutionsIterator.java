package org.obtenex.digest.value;

import org.obtenex.model.ModelException;

/**
 * Iterator over formatted solutions.
 */
public interface FormattedSolutionsIterator {
	/**
	 * @return true if and only if there are more solutions to iterate over
	 */
	public boolean hasNext() throws ModelException;
	
	/**
	 * @return solution from next set of solutions if exists
	 * @throws ModelException if the results depend on an invalid state of the model
	 */
	public FormattedSolution next() throws ModelException;
}
