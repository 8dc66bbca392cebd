package org.obtenex.digest.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.digest.GSkyDigest;
import org.obtenex.digest.config.Configuration;
import org.obtenex.digest.config.ObserverLocation;
import org.obtenex.digest.config.ObserverLocationListener;
import org.obtenex.model.ModelException;
import org.obtenex.model.SkyModelImpl;
import org.obtenex.model.body.SurfacePoint;
import org.obtenex.model.math.Distance;
import org.obtenex.model.time.DateValue;

/**
 * Places at user's disposal data about things that are possible to
 * calculate using GSkyModel. Takes an instance of {@link SkyModelImpl}
 * that can be plugged in at any time.
 */
public class SkyModelManager {

	private static Log LOG = LogFactory.getLog(SkyModelManager.class);

	/**
	 * Symbolic name that callers use for the Earth-bound observer; updateObserverLocation maps it
	 * to the current surface-point node.
	 */
	public static final String TOPOCENTRIC_NODE_NAME = "Earth observer";

	/**
	 * The model.
	 */
	private SkyModelImpl model;

	/**
	 * See {@link DataProviderImpl}
	 */
	private DataProviderImpl dataProvider;

	/**
	 * Holds objects interested in being notified if
	 * a new {@link DataProvider} is available.
	 */
	private List<DataProviderListener> dataProviderListeners = new ArrayList<DataProviderListener>();

	/**
	 * 
	 * @param model
	 *            The model. May initially be null with the promise of setting it via
	 *            {@link #setSkyModel(SkyModelImpl)}
	 *            later.
	 * @throws ModelException
	 *             - if the node model is not properly formed.
	 */
	public SkyModelManager(
			SkyModelImpl model
			) throws ModelException {
		// A configuration must exist before construction, because both the listener registration
		// and the first location update read it.
		Configuration configuration = GSkyDigest.getConfiguration();
		if (null == configuration){
			throw new IllegalStateException("SkyModelManager may be instantiated only when Configuration is available");
		}
		
		// Registered before the model is set. This class never removes it, so the configuration
		// keeps this manager reachable.
		configuration.addObserverLocationListener(new ObserverLocationListener() {
			
			@Override
			public void observerLocationChanged(ObserverLocation newObserverLocation) {
				updateObserverLocation(newObserverLocation);
			}
		});
		
		setSkyModel(model);
	}

	/**
	 * @return The dataProvider.
	 */
	public DataProvider getDataProvider() {
		return dataProvider;
	}

	/**
	 * Sets a new model, resets the stock {@link DataProvider}
	 * and notifies the {@link DataProviderListener}s.
	 * 
	 * @param model
	 *            The model.
	 * @throws ModelException
	 *             - if the node model is not properly formed.
	 */
	public void setSkyModel(SkyModelImpl model) throws ModelException {
		// A null model clears the provider, but listeners are still notified, with null.
		this.model = model;
		if (null != this.model){
			dataProvider = new DataProviderImpl(this.model);
			updateObserverLocation(GSkyDigest.getConfiguration().getObserverLocation());
		}
		else{
			dataProvider = null;
		}

		// With a model, listeners are notified twice: once from updateObserverLocation and once
		// here.
		fireDataProviderChanged(dataProvider);
	}

	private void updateObserverLocation(final ObserverLocation ol) {
		// Without a model there is no node to add and no provider to tell; setSkyModel places the
		// observer once a model is set.
		if (null == model) {
			return;
		}

		// The node work is handed to a calculation job. The notification at the end of this method
		// follows right after the hand-over, so whether the translation is already set then
		// depends on how that job runs.
		GSkyDigest.sendCalculationJob(new Runnable() {
			
			@Override
			public void run() {
				try{
					// create the node for the topocentric location if it is missing
					SurfacePoint topoPoint = new SurfacePoint(
							ol.getLongitude(), ol.getLatitude(), new Distance(0.0), new Distance(0.0));
					// The name depends only on the location, so returning to an earlier location
					// reuses its node; nodes for earlier locations stay in the model.
					String topoName = "topocentric node - long=" + ol.getLongitude() + ", lat=" + ol.getLatitude();
					if (null == model.getNode(topoName)){
						model.addSurfacePoint(topoName, "Earth", topoPoint);
					}

					//map the symbolic user's name for an Earth-bound observer to the name of this node.
					Map<String, String> nodeNamesTranslation = new HashMap<String, String>();
					nodeNamesTranslation.put(TOPOCENTRIC_NODE_NAME, topoName);
					// The whole translation is replaced, and it holds only this one entry.
					dataProvider.setNodeNamesTranslation(nodeNamesTranslation);
				}
				catch (ModelException ex){
					// run cannot throw a checked exception, so ModelException is reported here
					// instead.
					GSkyDigest.handleError(ex);
				}
			}
		});
		
		fireDataProviderChanged(dataProvider);
	}

	/**
	 * Adds a listener to be notified of new data providers. 
	 * @param listener
	 */
	public void addDataProviderListener(DataProviderListener listener){
		dataProviderListeners.add(listener);
	}

	/**
	 * Removes a listener.
	 * @param listener
	 */
	public void removeDataProviderListener(DataProviderListener listener){
		dataProviderListeners.remove(listener);
	}

	/**
	 * Notifies all attached listeners about the new data provider.
	 * @param newDataProvider The new data provider.
	 */
	private void fireDataProviderChanged(final DataProvider newDataProvider) {
		for (DataProviderListener listener: dataProviderListeners){

			// Copy for capture by the anonymous Runnable.
			final DataProviderListener finalListener = listener;
			// The listener list is read now, so a listener added after this call misses this
			// change.
			GSkyDigest.sendEventJob(new Runnable() {

				@Override
				public void run() {
					LOG.debug("Cf1");
					finalListener.dataProviderChanged(newDataProvider);
					LOG.debug("Cf2");
				}

				@Override
				public String toString() {
					return "DataProviderManager - new data provider - " + newDataProvider;
				}
			});
		}
	}

	/**
	 * Returns the current time.
	 */
	public DateValue getCurrentTime(){
		Date time = new Date();
		
		//TODO: proper conversion from UTC to TDT time.
		return new DateValue(time);
	}
}
