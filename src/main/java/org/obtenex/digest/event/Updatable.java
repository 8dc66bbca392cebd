package org.obtenex.digest.event;

import org.obtenex.digest.data.DataProvider;
import org.obtenex.model.time.DateValue;

/**
 * Interface to define the capabilities of an object that can be
 * added to an Updater.
 * 
 */

public interface Updatable
{
	/**
	 * This method is called when the underlying data provider is 
	 * changed.
	 * 
	 * @param dataProvider new data provider.
	 */
	public void setDataProvider( DataProvider dataProvider );
	
	/**
	 * Updates any internal datastructures for the specified DateValue.
	 * 
	 * @param updateTime Current DateValue.
	 */
	public void updateData( DateValue updateTime );
	
	/**
	 * Performs graphical update of the UI widget held by this Updateable.
	 * 
	 * @param updateTime Current DateValue.
	 */
	public void updateUI( DateValue updateTime );
}
