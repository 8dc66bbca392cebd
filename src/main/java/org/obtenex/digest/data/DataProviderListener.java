/*
 * Callback interface: implementers receive a DataProvider through dataProviderChanged.
 */
package org.obtenex.digest.data;

public interface DataProviderListener {
    void dataProviderChanged(DataProvider provider);
}
