package org.obtenex.model;

/**
 * Failure of the sky model: a date out of range, an unknown or unconnected node, a bad data file.
 */
public class ModelException extends Exception {

	private static final long serialVersionUID = -3297365402419542113L;

	public ModelException() {
		super();
	}

	public ModelException(String message) {
		super(message);
	}

}
