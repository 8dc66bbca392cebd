package org.obtenex.digest.event;

import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Daemon thread that runs queued jobs one after another.
 */

public class JobThread extends Thread
{
	private static Log LOG = LogFactory.getLog( JobThread.class );
	
	private Runnable currentJob = null;
	private Queue<Runnable> jobQueue = new LinkedList<Runnable>();
	

	public JobThread( String threadName )
	{
		super( threadName );
		this.setDaemon( true );
	}
	

	/**
	 * Asynchronously executes the runnable on this thread
	 * 
	 * @param runnable the runnable to add
	 */
	public synchronized void asyncExec( Runnable runnable )
	{
		LOG.debug( getName() + ": Inserting runnable in job queue (async): " + 
				   runnable + "; queue length = " + jobQueue.size() );
		jobQueue.add( runnable );
		notifyAll();
	}

	/**
	 * Synchronously executes the runnable at some future time on this thread.
	 * Upon return, it is guaranteed that the running of the job is complete.
	 * 
	 * @param runnable the runnable to add
	 */
	public void syncExec( Runnable runnable )
	{
		// From the job thread itself, queuing and waiting would deadlock, so the job runs inline.
		if ( this.equals( Thread.currentThread() ) )
		{
			runnable.run();
			return;
		}
		
		synchronized( this )
		{
			LOG.debug( getName() + ": Inserting runnable in job queue (sync): " + 
					   runnable + "; queue length = " + jobQueue.size() );
			jobQueue.add( runnable );
			// Loops because wait also wakes on other jobs finishing or on interrupts. It returns
			// only once the job, matched by equals, is neither queued nor current.
			do
			{
				notifyAll();
				try
				{
					wait();
				}
				catch ( InterruptedException e )
				{
					// Do nothing
				}
			} while ( jobQueue.contains( runnable ) || 
					  ( currentJob != null && currentJob.equals( runnable ) ) );
		}
	}
	
	@Override
	public void run()
	{
		while ( true )
		{
			// The job runs outside the lock, so other threads can queue work meanwhile.
			if ( currentJob != null )
			{
				LOG.debug( getName() + ": Executing runnable from job queue: " + 
						   currentJob + "; queue length = " + jobQueue.size() );
				// A job that throws must not end the thread, or later jobs would never run.
				try
				{
					currentJob.run();
				}
				catch ( RuntimeException e )
				{
					LOG.error( getName() + ": Job failed: " + currentJob, e );
				}
				currentJob = null;
			}
			
			synchronized ( this )
			{
				// Wakes syncExec callers after each job so they can check whether theirs has
				// finished.
				notifyAll();
				if ( !jobQueue.isEmpty() )
					currentJob = jobQueue.poll();
				else
				{
					try
					{
						wait();
					}
					catch ( Throwable th )
					{
						// Do nothing
					}
					if ( !jobQueue.isEmpty() )
					{
						currentJob = jobQueue.poll();
					}
				}
			}
		}
	}
	
}
