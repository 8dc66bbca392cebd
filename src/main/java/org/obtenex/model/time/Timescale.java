/*
 * Converts dates between one named timescale and the shared root timescale.
 */
package org.obtenex.model.time;

public interface Timescale {
    String getName();

    DateValue convertToRoot(DateValue dv);

    DateValue convertFromRoot(DateValue dv);
}
