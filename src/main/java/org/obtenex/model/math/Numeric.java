/*
 * Common contract for quantities with a double value, addition, subtraction and ordering.
 */
package org.obtenex.model.math;

public interface Numeric extends Comparable<Numeric> {

    public double toDouble();
    
    public Numeric plus(Numeric a);
    public Numeric minus(Numeric a);
}
