/*
 * Builds observer functions over a sky model and caches them by their definition, so repeated
 * requests return the same object. getObserverFunction checks its map and, on a miss, gets the
 * main observer through getObserver and builds the function chosen by the definition's function
 * type. getObserver keeps one CachedObserver-wrapped observer for each pair of node name and
 * observer type, so functions that use the same pair share it. Names are resolved against the
 * model through getNodes or getBodies, which require an exact count of names. Nothing in this
 * class removes entries from either map.
 */
package org.obtenex.digest.data;

import java.util.HashMap;
import java.util.Map;

import org.obtenex.analysis.function.ObserverFunction;
import org.obtenex.analysis.stock.FunctionAltitude;
import org.obtenex.analysis.stock.FunctionAngularDiameter;
import org.obtenex.analysis.stock.FunctionAngularSeparation;
import org.obtenex.analysis.stock.FunctionAzimuth;
import org.obtenex.analysis.stock.FunctionDistance;
import org.obtenex.analysis.stock.FunctionEclipseContact14;
import org.obtenex.analysis.stock.FunctionEclipseContact23;
import org.obtenex.analysis.stock.FunctionLibration;
import org.obtenex.analysis.stock.FunctionLongitude;
import org.obtenex.analysis.stock.FunctionLongitudeSeparation;
import org.obtenex.analysis.stock.FunctionMagnitude;
import org.obtenex.analysis.stock.FunctionShadowCenterAngle;
import org.obtenex.analysis.stock.FunctionShadowPenumbraExternalAngle;
import org.obtenex.analysis.stock.FunctionShadowUmbraExternalAngle;
import org.obtenex.analysis.stock.FunctionShadowUmbraInternalAngle;
import org.obtenex.analysis.stock.FunctionUpperLimbAltitude;
import org.obtenex.model.ModelException;
import org.obtenex.model.SkyModel;
import org.obtenex.model.body.Body;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.observer.ApparentObserver;
import org.obtenex.model.observer.AstrometricObserver;
import org.obtenex.model.observer.CachedObserver;
import org.obtenex.model.observer.GeometricObserver;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.observer.RefractionObserver;
import org.obtenex.model.time.TimeInterval;

/**
 * Holds known observers and observer functions and returns more of them
 * when requested.
 */
public class FunctionResolver {

	private SkyModel model;

	/**
	 * Each value is the CachedObserver wrapper, not the raw observer, and every function built for
	 * the same name and type pair receives that one instance.
	 */
	private Map<ObserverKey, Observer> observers = new HashMap<ObserverKey, Observer>();
	/**
	 * Filled only after a function is built successfully, so a construction that throws leaves no
	 * entry here.
	 */
	private Map<FunctionDefinition, ObserverFunction<? extends Numeric>> functions = 
		new HashMap<FunctionDefinition, ObserverFunction<? extends Numeric>>();

	FunctionResolver(SkyModel model) throws ModelException{
		this.model = model;
	}
	
	/**
	 * On a miss the raw observer is wrapped before it is stored, so the raw one is kept only
	 * inside its wrapper, and later calls with an equal key return that wrapper.
	 */
	private Observer getObserver(String nodeName, FunctionDefinition.ObserverType observerType) throws ModelException {
		ObserverKey key = new ObserverKey( nodeName, observerType );

		Observer observer = observers.get(key);
		if (null == observer ){
			observer = getObserverInternal(nodeName, observerType);
			observer = new CachedObserver(observer);
			observers.put( key, observer );
		}

		return observer;
	}

	/**
	 * The observer is named after its node, so "X" gives "X observer". Switching on a null
	 * observerType throws NullPointerException rather than reaching the default branch.
	 */
	private Observer getObserverInternal(String nodeName, FunctionDefinition.ObserverType observerType) {
		ReferenceNode baseNode = model.getNode(nodeName);
		String observerName = nodeName + " observer";

		switch (observerType){
		case OBSERVER_TYPE_GEOMETRIC:
			return new GeometricObserver(observerName, baseNode);
		case OBSERVER_TYPE_ASTROMETRIC:
			return new AstrometricObserver(observerName, baseNode);
		case OBSERVER_TYPE_APPARENT:
			return new ApparentObserver(observerName, baseNode);
		case OBSERVER_TYPE_REFRACTED:
			return new RefractionObserver(observerName, baseNode);
		default:
			throw new IllegalArgumentException( "Unknown type of observer: " + observerType );
		}
	}


	/**
	 * The main observer may be cached by getObserver even when building the function then throws,
	 * because getObserver stores its entry before the function is built.
	 */
	ObserverFunction<? extends Numeric> getObserverFunction( FunctionDefinition definition ) throws ModelException {

		ObserverFunction<? extends Numeric> function = functions.get(definition);
		if (function == null ){
			Observer mainObserver = getObserver(definition.getObserverNodeName(), definition.getObserverType());
			function = getObserverFunctionInternal(mainObserver, definition.getObserverType(),
					definition.getFunctionType(), definition.getNodeNames(), definition.getMinMonoRange());
			functions.put( definition, function );			
		}

		return function;
	}

	/**
	 * The function type selects both the constructor and how many names must be supplied.
	 * Functions about a point use getNodes, and functions that need a body's physical properties
	 * use getBodies, which also rejects names with no body.
	 */
	private ObserverFunction<? extends Numeric> getObserverFunctionInternal(Observer mainObserver,
			FunctionDefinition.ObserverType observerType,
			FunctionDefinition.FunctionType functionType,
			String[] nodeNames, TimeInterval minMonoRange) throws ModelException {
		ObserverFunction<? extends Numeric> function = null;

		ReferenceNode[] nodes;
		Body[] bodies;

		switch (functionType){
		case FUNCTION_AZIMUTH: 
			nodes = getNodes(nodeNames, 1);
			function = new FunctionAzimuth(mainObserver, nodes[0], minMonoRange);
			break;

		case FUNCTION_ALTITUDE:
			nodes = getNodes(nodeNames, 1);
			function = new FunctionAltitude(mainObserver, nodes[0], minMonoRange);
			break;

		case FUNCTION_ANGULAR_SEPARATION:
			nodes = getNodes(nodeNames, 2);
			function = new FunctionAngularSeparation(mainObserver, nodes[0], nodes[1], minMonoRange);
			break;

		case FUNCTION_DISTANCE:
			nodes = getNodes(nodeNames, 1);
			function = new FunctionDistance(mainObserver, nodes[0], minMonoRange);
			break;

		case FUNCTION_LONGITUDE:
			nodes = getNodes(nodeNames, 1);
			function = new FunctionLongitude(mainObserver, nodes[0], minMonoRange);
			break;

		// One name here against two for FUNCTION_LONGITUDE_SEPARATION below: both cases use the
		// same class with a different constructor.
		case FUNCTION_LONGITUDE_0_SEPARATION:
			nodes = getNodes(nodeNames, 1);
			function = new FunctionLongitudeSeparation(mainObserver, nodes[0], minMonoRange);
			break;

		case FUNCTION_LONGITUDE_SEPARATION: 
			nodes = getNodes(nodeNames, 2);
			function = new FunctionLongitudeSeparation(mainObserver, nodes[0], nodes[1], minMonoRange);
			break;

		case FUNCTION_UPPER_LIMB_ALTITUDE:
			bodies = getBodies(nodeNames, 1);
			function = new FunctionUpperLimbAltitude(mainObserver, bodies[0], minMonoRange);
			break;

		case FUNCTION_ECLIPSE_CONTACT_14:
			bodies = getBodies(nodeNames, 2);
			function = new FunctionEclipseContact14(mainObserver, bodies[0], bodies[1], minMonoRange);
			break;

		case FUNCTION_ECLIPSE_CONTACT_23:
			bodies = getBodies(nodeNames, 2);
			function = new FunctionEclipseContact23(mainObserver, bodies[0], bodies[1], minMonoRange);
			break;

		case FUNCTION_LIBRATION_IN_LONGITUDE:
			nodes = getNodes(nodeNames, 1);
			// coordinate selector: 1 = longitude
			function = new FunctionLibration(mainObserver, nodes[0], minMonoRange, 1);
			break;

		case FUNCTION_LIBRATION_IN_LATITUDE:
			nodes = getNodes(nodeNames, 1);
			// coordinate selector: 2 = latitude
			function = new FunctionLibration(mainObserver, nodes[0], minMonoRange, 2);
			break;

		// The first body name locates a second observer of the same type, fetched through the
		// observer cache, and only the other two bodies go to the function. For names {A, B, C}
		// the auxiliary observer sits at A and the function receives B and C.
		case FUNCTION_SHADOW_CENTER_ANGLE:
			bodies = getBodies(nodeNames, 3);
			Observer auxObserver = getObserver(bodies[0].getName(), observerType);
			function = new FunctionShadowCenterAngle(mainObserver, auxObserver, bodies[1], bodies[2], minMonoRange);
			break;

		case FUNCTION_SHADOW_PENUMBRA_EXTERNAL_ANGLE:
			bodies = getBodies(nodeNames, 3);
			auxObserver = getObserver(bodies[0].getName(), observerType);
			function = new FunctionShadowPenumbraExternalAngle(mainObserver, auxObserver, bodies[1], bodies[2], minMonoRange);
			break;
			
		case FUNCTION_SHADOW_UMBRA_EXTERNAL_ANGLE:
			bodies = getBodies(nodeNames, 3);
			auxObserver = getObserver(bodies[0].getName(), observerType);
			function = new FunctionShadowUmbraExternalAngle(mainObserver, auxObserver, bodies[1], bodies[2], minMonoRange);
			break;
			
		case FUNCTION_SHADOW_UMBRA_INTERNAL_ANGLE:
			bodies = getBodies(nodeNames, 3);
			auxObserver = getObserver(bodies[0].getName(), observerType);
			function = new FunctionShadowUmbraInternalAngle(mainObserver, auxObserver, bodies[1], bodies[2], minMonoRange);
			break;

		case FUNCTION_ANGULAR_DIAMETER:
			bodies = getBodies(nodeNames, 1);
			function = new FunctionAngularDiameter(mainObserver, bodies[0], minMonoRange);
			break;			

		case FUNCTION_MAGNITUDE:
			bodies = getBodies(nodeNames, 1);
			function = new FunctionMagnitude(mainObserver, bodies[0], minMonoRange);
			break;

		default:
			throw new IllegalArgumentException("Unknown type of function: " + functionType);
		}

		return function;
	}

	/**
	 * The count check runs before any lookup, so two names with expectedCount 1 throw
	 * IllegalArgumentException without touching the model. Unlike getBodies, the result of each
	 * lookup is not checked for null.
	 */
	private ReferenceNode[] getNodes(String[] nodeNames, int expectedCount) {

		if (nodeNames.length != expectedCount){
			throw new IllegalArgumentException("Exactly " + expectedCount + " nodeNames must be provided. " +
					"There was " + nodeNames.length + " provided."); 
		}

		ReferenceNode[] nodes = new ReferenceNode[nodeNames.length];
		for(int i = 0; i < nodes.length; i++) {
			nodes[i] = model.getNode(nodeNames[i]);
		}
		return nodes;
	}

	/**
	 * Has the same exact-count rule as getNodes. Lookup stops at the first name with no body, and
	 * an InternalError naming that body is thrown.
	 */
	private Body[] getBodies(String[] bodyNames, int expectedCount) {

		if (bodyNames.length != expectedCount){
			throw new IllegalArgumentException("Exactly " + expectedCount + " nodeNames must be provided. " +
					"There was " + bodyNames.length + " provided."); 
		}

		Body[] bodies = new Body[bodyNames.length];
		for(int i = 0; i < bodies.length; i++) {
			bodies[i] = model.getBody(bodyNames[i]);
			if (null == bodies[i]){
				throw new InternalError("Body named " + bodyNames[i] + " not found in the model");
			}
		}
		return bodies;
	}

	/**
	 * Serves as the value key for the observers map. equals and hashCode both cover the two fields
	 * and treat null fields as equal to null, so keys built from an equal name and type find the
	 * same entry.
	 */
	private class ObserverKey{
		private String nodeName;
		private FunctionDefinition.ObserverType observerType;

		public ObserverKey(String nodeName, FunctionDefinition.ObserverType observerType) {
			super();
			this.nodeName = nodeName;
			this.observerType = observerType;
		}

		@Override
		public int hashCode() {
			// The hash combines both fields as 31 * (31 * 1 + nameHash) + typeHash, and a null
			// field contributes 0.
			final int PRIME = 31;
			int result = 1;
			result = PRIME * result + ((nodeName == null) ? 0 : nodeName.hashCode());
			result = PRIME * result + ((observerType == null) ? 0 : observerType.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Requires the exact same class, so an instance of any subclass never equals a key of
			// this class.
			if (getClass() != obj.getClass())
				return false;
			final ObserverKey other = (ObserverKey) obj;
			if (nodeName == null) {
				if (other.nodeName != null)
					return false;
			} else if (!nodeName.equals(other.nodeName))
				return false;
			if (observerType == null) {
				if (other.observerType != null)
					return false;
			} else if (!observerType.equals(other.observerType))
				return false;
			return true;
		}
	}
}
