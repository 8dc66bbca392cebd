/*
 * Keeps a list of Updatables in step with the current data provider and clock time. When the data
 * provider changes, the new provider is pushed to every Updatable and each one is redrawn at the
 * last known clock time. When the clock fires, the event is stored and every Updatable first
 * refreshes its data and then its UI. The list, provider and current event are shared between both
 * callbacks and the public methods, which are synchronized on this Updater.
 */
package org.obtenex.digest.event;

import java.util.ArrayList;
import java.util.List;

import org.obtenex.digest.GSkyDigest;
import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.data.DataProviderListener;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;

public class Updater
{

	private DataProvider dataProvider;
	private List<Updatable> updatables = new ArrayList<Updatable>();
	private ClockEvent currentClockEvent;
	

	/**
	 * Reads the sky model manager and application clock from GSkyDigest, so both must exist before
	 * this is constructed.
	 */
	public Updater() throws ModelException 
	{
		GSkyDigest.getSkyModelManager().addDataProviderListener( new DataProviderListener()
		{
			public void dataProviderChanged( DataProvider newDataProvider )
			{
				setDataProvider( newDataProvider );
				updateVisually();
			}
		});
		this.dataProvider = GSkyDigest.getSkyModelManager().getDataProvider();
		
		GSkyDigest.getApplicationClock().addClockListener( new ClockListener() 
		{
			public void timeChanged( ClockEvent event )
			{
				currentClockEvent = event;
				updateUnnoticeably();
			}
		});
		currentClockEvent = GSkyDigest.getApplicationClock().getCurrentClockEvent();
	}
	
	
	public synchronized void setDataProvider( DataProvider newDataProvider )
	{
		this.dataProvider = newDataProvider;
		for ( Updatable u : updatables ) u.setDataProvider( newDataProvider );
	}
	
	
	/**
	 * Adds a new Updatable to the list of updatables; 
	 * also sets it to the current DateValue.
	 */
	public synchronized void addUpdatable( Updatable updatable )
	{
		updatable.setDataProvider( this.dataProvider );
		updatables.add( updatable );
		// With no clock event yet, the Updatable only gets the provider and is first drawn on the
		// next clock event.
		if ( currentClockEvent != null )
			updatable.updateUI( currentClockEvent.getTime() );
	}
	
	
	public synchronized void addUpdatables( List<Updatable> updatables )
	{
		for ( Updatable u : updatables ) u.setDataProvider( this.dataProvider );
		this.updatables.addAll( updatables );
		// Redraws every Updatable, not just the added ones, and calls only updateUI, so no data
		// refresh happens here.
		updateVisually();
	}
	
	
	/**
	 * Removes the specified Updatable, if present.
	 */
	public synchronized void removeUpdatable( Updatable updatable )
	{
		updatable.setDataProvider( null );
		this.updatables.remove( updatable );
	}
	
	
	public synchronized void removeUpdatables( List<Updatable> updatables )
	{
		for ( Updatable u : updatables ) u.setDataProvider( null );
		this.updatables.removeAll( updatables );
	}
	
	
	/**
	 * Updates the Updatables at the current DateValue.
	 */
	private synchronized void updateVisually()
	{
		if ( currentClockEvent != null )
		{
			for ( Updatable updatable : this.updatables )
				updatable.updateUI( currentClockEvent.getTime() );
		}
	}
	
	private synchronized void updateUnnoticeably()
	{
		if ( currentClockEvent == null ) return;
		
		DateValue currentTime = currentClockEvent.getTime();
		// Every Updatable gets updateData before any gets updateUI, so no UI is drawn while
		// another Updatable still holds data for an older time.
		for ( Updatable updatable : this.updatables )
			updatable.updateData( currentTime );
		for ( Updatable updatable : this.updatables )
			updatable.updateUI( currentTime );
	}
	
}
