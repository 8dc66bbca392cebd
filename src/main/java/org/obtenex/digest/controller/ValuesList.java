package org.obtenex.digest.controller;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A tuple of values, equal to another with the same values in the same order; a map key.
 */
public class ValuesList extends ArrayList<Object> {

	private static final long serialVersionUID = 3307484312870531276L;

	public ValuesList(Object... values) {
		super(Arrays.asList(values));
	}
}
