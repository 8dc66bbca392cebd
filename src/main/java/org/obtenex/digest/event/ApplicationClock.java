package org.obtenex.digest.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.digest.GSkyDigest;
import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.data.DataProviderListener;
import org.obtenex.digest.data.SkyModelManager;
import org.obtenex.digest.element.FunctionDataElement;
import org.obtenex.digest.value.FormattedSolutionsIterator;
import org.obtenex.model.DateOutOfRangeException;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.TimeInterval;

/**
 * Holds the application's current time as a ClockEvent in one of three modes, and announces each
 * change to the registered ClockListeners.
 */
public class ApplicationClock
{
	private static Log LOG = LogFactory.getLog(ApplicationClock.class);
	public static enum ClockMode { REALTIME, DATETIME, EVENT };
	private DataProvider dataProvider;
	private ClockEvent currentClockEvent;
	private Timer timer = null;
	
	
	private List<ClockListener> clockListeners = new ArrayList<ClockListener>();
	

	/**
	 * Constructor for use at application startup time.  Registers itself 
	 * with a SkyModelManager to listen for data provider changes.
	 * 
	 * @param skyModelManager model manager with which to register.
	 */
	public ApplicationClock( SkyModelManager skyModelManager )
	{
		skyModelManager.addDataProviderListener( new DataProviderListener()
		{
			public void dataProviderChanged( final DataProvider newDataProvider )
			{
				setDataProvider( newDataProvider );
			}
		});
		
		// Only the provider current at startup is read here; later changes arrive through the
		// listener registered above.
		this.dataProvider = skyModelManager.getDataProvider();
	}
	
	
	/**
	 * Sets the data provider used by this ApplicationClock, and ensures that 
	 * the current clock setting is valid for the data provider.  If the clock
	 * is in event mode and no corresponding event is found in the new data
	 * provider, the clock is switched to date/time mode.
	 * 
	 * @param newDataProvider new DataProvider to use.
	 */
	private void setDataProvider( DataProvider newDataProvider )
	{
		this.dataProvider = newDataProvider;
		
		// Make sure the current time is valid.
		if ( currentClockEvent != null )
		{
			// Only event mode depends on the provider's data, so realtime and date/time clocks are
			// left untouched.
			if ( currentClockEvent.getEventType() == ClockMode.EVENT )
			{
				// If the new data provider does not have an equivalent event,
				// switch to time of selected event.
				final FunctionDataElement element = currentClockEvent.getElement();
				final DateValue eventTime = currentClockEvent.getTime();
				// One-element array lets the anonymous Runnable hand its result back, since
				// captured locals must be final.
				final DateValue newSolution[] = new DateValue[1];
				
				// Look for the event after and before the old event time;
				// the nearer of the two is used.
				GSkyDigest.sendCalculationJob(new Runnable()
				{
					public void run()
					{
						DateValue fwdSolution = null, revSolution = null;
						
						// A window running outside the provider's date range just leaves this
						// direction empty. Other model errors are reported, and the reverse search
						// below still runs.
						try
						{
							// Both searches span the same TimeInterval of 3660.0 from the old
							// event time, forward here and backward below.
							FormattedSolutionsIterator fwdIt = 
								element.getFunctionValuesIterator( 
										dataProvider, eventTime, eventTime.plus( new TimeInterval( 3660.0 ) ) );
							if ( fwdIt.hasNext() )
								fwdSolution = fwdIt.next().getX().getValue(); 
						}
						catch( DateOutOfRangeException e ) { /* Ignore. */ }
						catch( ModelException e ) { GSkyDigest.handleError( e ); }
						
						try
						{
							FormattedSolutionsIterator revIt = 
								element.getFunctionValuesIterator( 
										dataProvider, eventTime, eventTime.minus( new TimeInterval( 3660.0 ) ) );
							if ( revIt.hasNext() )
								revSolution = revIt.next().getX().getValue(); 
						}
						catch( DateOutOfRangeException e ) { /* Ignore. */ }
						catch( ModelException e ) { GSkyDigest.handleError( e ); }
						
						// With no solution either way, newSolution stays null and the clock falls
						// back to date/time mode below.
						if ( fwdSolution == null && revSolution == null )
						{
							return;
						}
						else if ( fwdSolution == null )
						{
							newSolution[0] = revSolution;
						}
						else if ( revSolution == null )
						{
							newSolution[0] = fwdSolution;
						}
						else
						{
							TimeInterval fwdTI = fwdSolution.minus( eventTime );
							TimeInterval revTI = eventTime.minus( revSolution );
							
							// On a tie the reverse solution wins. With an event at 12:00, a
							// forward hit at 12:10 and a reverse hit at 11:50, 11:50 is chosen.
							if ( fwdTI.compareTo( revTI ) < 0 )
								newSolution[0] = fwdSolution;
							else
								newSolution[0] = revSolution;
						}

					}
				});

				if ( newSolution[0] != null )
				{
					// Keeps the old caption and element so only the event time moves.
					setModeEvent( currentClockEvent.getCaptionID(), 
								  newSolution[0], 
							      element, 
							      false );
				}
				else
				{
					LOG.info( "Corresponding event not found in new data provider; " +
							  "switching to selected time mode" );
					// If the old time is also invalid for the new provider, this returns false and
					// the old event stays current.
					setModeDateTime( eventTime, false );
				}
				
			}
		}
	}
	
	/**
	 * Sets the ApplicationClock to realtime mode; sending events every 5 
	 * seconds.
	 * 
	 * @return true, if the realtime timer was started, false otherwise (realtime timer already running).
	 */
	public boolean setModeRealtime( boolean balloon )
	{
		// A second call while the timer runs neither restarts it nor clears the current event.
		if ( timer != null ) return false;
		
		// Cleared so the first tick passes the mode check in createRealtimeEvent.
		currentClockEvent = null;
		// Daemon timer, so it does not keep the JVM alive. First tick at once, then at a fixed
		// delay of 5000 ms.
		timer = new Timer( true );
		timer.schedule( new TimerTask()
			{
				@Override
				public void run()
				{
					// The timer thread only queues the work; the event is built in an event job.
					GSkyDigest.sendEventJob( new Runnable()
					{
						public void run() { createRealtimeEvent(); }
					} );
				}
			}, 0, 5000 );
		
		return true;
	}
	
	
	private void createRealtimeEvent()
	{
		
		// A tick queued before a switch to date/time or event mode can still run after stopClock,
		// so it is dropped here rather than overwrite the chosen time.
		if ( currentClockEvent != null && 
			 currentClockEvent.getEventType() != ClockMode.REALTIME ) 
		{
			LOG.debug( "Discarding realtime event because clock is not running in realtime mode." ); 
			return;
		}
		
		DateValue currentTime = GSkyDigest.getSkyModelManager().getCurrentTime();
		
		// Without a provider the tick is skipped silently, and the timer keeps running.
		if ( dataProvider == null )
		{
			
			return;
		}
		if ( !dataProvider.isDateValid( currentTime ) )
		{
			LOG.warn( "Date " + currentTime + " not accepted by the data provider." );
			return;
		}
		
		// Every accepted tick fires, even when the time has not changed.
		currentClockEvent = ClockEvent.newRealtimeEvent( this, currentTime );
		fireTimeChanged( currentClockEvent );
	}
	
	
	/**
	 * Sets the ApplicationClock to dateTime mode, with the displayed 
	 * date/time set to the given date/time.
	 * 
	 * @param selectedTime DateValue to display.
	 * 
	 * @return true, if the time was accepted, false otherwise (no data 
	 * 		provider, or the date is not valid for the data provider).
	 */
	public boolean setModeDateTime( DateValue selectedTime, boolean balloon )
	{
		if ( dataProvider == null )
		{
			
			return false;
		}
		if ( !dataProvider.isDateValid( selectedTime )	)
		{
			LOG.warn( "Date " + selectedTime + " not accepted by the data provider." );
			return false;
		}
		
		// The clock is stopped only after validation, so a rejected date leaves realtime mode
		// running.
		stopClock();
		ClockEvent newEvent = ClockEvent.newDateTimeEvent( this, selectedTime );
		
		// Re-selecting an equal event fires nothing, though realtime mode has already been
		// stopped.
		if ( newEvent.equals( currentClockEvent ) ) return true;

		currentClockEvent = newEvent;
		fireTimeChanged( newEvent );
		return true;
	}
	
	
	/**
	 * Sets the mode of the clock to 'event', which results in the clock time 
	 * being set to the specified event time, for the sake of displaying 
	 * the specified FunctionDataElement.  
	 * 
	 * @param captionID caption ID of this ClockEvent.
	 * @param eventTime DateValue of the event that this ClockEvent represents. 
	 * @param element FunctionDataElement that caused this event.
	 * 
	 * @return true, if the time was accepted, false otherwise (no data 
	 * 		provider, or the date is not valid for the data provider).
	 */
	public boolean setModeEvent( String captionID, 
							     DateValue eventTime, 
							     FunctionDataElement element, 
							     boolean balloon ) 
	{
		if ( dataProvider == null )
		{
			
			return false;
		}
		if ( !dataProvider.isDateValid( eventTime )	)
		{
			LOG.warn( "Date " + eventTime + " not accepted by the data provider." );
			return false;
		}
		
		stopClock();		
		ClockEvent newEvent = 
			ClockEvent.newEventEvent( this, eventTime, captionID, element );
		
		if ( newEvent.equals( currentClockEvent ) ) return true;

		currentClockEvent = newEvent;
		fireTimeChanged( newEvent );
		return true;
	}
	
	
	/**
	 * Stops the ApplicationClock if it was previously in realtime mode.  
	 * If not previously in realtime mode, does nothing.
	 */
	public void stopClock()
	{
		// Repeated calls do nothing once the timer is gone.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	
	public ClockEvent getCurrentClockEvent() 
	{ 
		return currentClockEvent; 
	}
	
	public void addClockListener( ClockListener listener )
	{
		clockListeners.add( listener );
	}
	
	public void removeClockListener( ClockListener listener )
	{
		clockListeners.remove( listener );
	}

	
	public boolean isDateValid( DateValue proposedValue )
	{
		return dataProvider.isDateValid( proposedValue );
	}

	
	/**
	 * Each listener gets its own queued event job, so this returns before any listener runs.
	 */
	private void fireTimeChanged( final ClockEvent newClockEvent )
	{
		LOG.debug( "Firing clock event: " + newClockEvent );
		
		for ( ClockListener listener : clockListeners )
		{
			final ClockListener finalListener = listener;
			GSkyDigest.sendEventJob( 
				new Runnable()
				{
					public void run() { finalListener.timeChanged( newClockEvent ); }
					public String toString()
					{
						return "ApplicationClock - " + newClockEvent;
					}
				}
			);
		}
	}
	
}
