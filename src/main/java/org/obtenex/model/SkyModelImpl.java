package org.obtenex.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.obtenex.model.body.Body;
import org.obtenex.model.body.PlanetaryBody;
import org.obtenex.model.body.Star;
import org.obtenex.model.body.SurfacePoint;
import org.obtenex.model.ephemeris.DerivedEphemeris;
import org.obtenex.model.ephemeris.Ephemeris;
import org.obtenex.model.ephemeris.EphemerisSet;
import org.obtenex.model.ephemeris.ExtrapolatedEphemeris;
import org.obtenex.model.ephemeris.FixedEphemeris;
import org.obtenex.model.node.EphemerisReferenceNode;
import org.obtenex.model.node.PathFinder;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.JulianDateFactory;
import org.obtenex.model.time.Timescale;
import org.obtenex.model.unit.StateVector;

/**
 * SkyModelImpl provides simple runtime implementation of the model.
 * 
 * It is instanced with root node, that can be referenced by all others,
 * with list of algorithms that define how each node is related to others,
 * and list of Timescale needed to correctly convert DateValue objects
 * to JulianDate objects. List of body declarations is also needed.
 *
 * Parents of algorithms must be named and have type of
 * {@link ReferenceNode}.
 * The constructor throws a ModelException if it finds some
 * algorithms that are not connected to the ROOT, or some bodies
 * that cannot be assigned as nodes.
 * 
 * Number of the algorithms that describe location of a particular
 * child node, is arbitrary. 
 * 
 * Names of bodies and stars must not be used by other nodes.
 * Otherwise ModelException is thrown by constructor.
 * 
 * @see PlanetaryBody
 */
public class SkyModelImpl implements SkyModel {
	protected JulianDateFactory							timeModel;
	protected Map<String, ReferenceNode>				nodes;
	protected Map<String, Body>							bodies;
	private ReferenceNode								root;
	
	/**
	 * The order is fixed: root, time model, ephemeris nodes, stars, then bodies. Name clash checks
	 * only see nodes installed earlier, so ephemeris nodes take precedence.
	 */
	public SkyModelImpl(String rootNodeName, SkyModelData data) throws ModelException {
		nodes = new HashMap<String, ReferenceNode>();
		bodies = new HashMap<String, Body>();
		
		root = new RootReferenceNode(rootNodeName);
		// The root is registered by name so ephemerides can use it as their base.
		nodes.put(rootNodeName, root);

		List<Timescale> timescales = data.getTimescales();
		timeModel = new JulianDateFactory(timescales);

		// Ephemerides are grouped by target node. The first one seen for a target fixes its base,
		// and any later one with another base is rejected.
		Map<String,List<Ephemeris>> lists = new HashMap<String, List<Ephemeris>>();
		for (Ephemeris e: data.getEphemerides()) {
			List<Ephemeris> list = lists.get(e.targetNodeName());
			if (list == null) {
				list = new ArrayList<Ephemeris>();
				lists.put(e.targetNodeName(), list);
			}
			else {
				Ephemeris olde = list.get(0);
				if (!e.baseNodeName().equals(olde.baseNodeName())) {
					throw new ModelException("Trying to add to model an algorithm that cannot be"
							+ " correctly installed. The algorithm describes node named \""
							+ e.targetNodeName()
							+ "\" that exists in the model but has " + "different parent"
									+ ": model parent = \"" + olde.baseNodeName()
									+ "\", algorithm parent " + e.baseNodeName() + "\"");
				}
			}
			list.add(e);
		}
		
		List<Ephemeris> ephems = new ArrayList<Ephemeris>();
		
		for (List<Ephemeris> list: lists.values()) {
			Ephemeris e;
			// Several ephemerides for one target are merged into one EphemerisSet. Every resulting
			// ephemeris is then wrapped in ExtrapolatedEphemeris.
			if (list.size() > 1) {
				e = new EphemerisSet(list);
			}
			else {
				e = list.get(0);	
			}
			e = new ExtrapolatedEphemeris(e);
			ephems.add(e);
		}
		
		for (DerivedEphemerisSetData desd: data.getDerivedEphemerisSets()) {
			DerivedEphemerisSetData.StageData[] stagesData = desd.getStages();
			DerivedEphemeris.Stage stages[] = new DerivedEphemeris.Stage[stagesData.length];
			for (int i = 0; i < stagesData.length; i++) {
				// This searches only what ephems holds so far: the wrapped ephemerides plus
				// derived sets built earlier in this loop. A stage can use an earlier derived set
				// but not a later one. Both base and target must match, and the first match wins.
				for (Ephemeris e: ephems) {
					if (stagesData[i].getBaseNodeName().equals(e.baseNodeName())
							&& stagesData[i].getTargetNodeName().equals(e.targetNodeName())) {
						stages[i] = new DerivedEphemeris.Stage(e, stagesData[i].getScaleFactor());
						break;
					}
				}
				if (stages[i] == null) {
					throw new ModelException("Stage (" + stagesData[i].getBaseNodeName() +
							", " + stagesData[i].getTargetNodeName() + ") cannot be found in the model.");
				}
			}
			DerivedEphemeris de = new DerivedEphemeris(desd.getBaseNodeName(),
					desd.getTargetNodeName(), stages);
			// Derived ephemerides go into the same install list, so their base must also become
			// available as a node.
			ephems.add(de);
		}
		
		// Install nodes whose base is already present; repeat until all are installed
		while (ephems.size() > 0) {
			Iterator<Ephemeris> its = ephems.iterator();
			// Each pass installs every ephemeris whose base exists, including bases installed
			// earlier in the same pass. For example, if B is based on A and B is visited first,
			// pass one installs A and pass two installs B. A pass that installs nothing means the
			// remaining bases are absent or form a cycle, and the error reports the first one
			// left.
			int added = 0;
			while (its.hasNext()) {
				Ephemeris e = its.next();
				ReferenceNode base = getNode(e.baseNodeName());
				if (base != null) {
					ReferenceNode newNode = new EphemerisReferenceNode(base, e);
					nodes.put(newNode.getName(), newNode);
					added++;
					its.remove();
				}
			}
			if (added == 0) {
				Ephemeris e = ephems.get(0);
				throw new ModelException("Trying to add to model an algorithm that cannot be"
						+ " correctly installed. The algorithm is based on a node named \""
						+ e.baseNodeName()
						+ "\" that is not available in the model. " + "The algorithm cannot"
						+ " be added.");
			}
		}
		
		for (StarCatalog sc: data.getStarCatalogs()) {
			addStarCatalog(sc);
		}
		
		for (PlanetaryBodyData pbd: data.getPlanetaryBodies()) {
			addPlanetaryBody(pbd);
		}
	}

	private void addPlanetaryBody(PlanetaryBodyData bodyData) throws ModelException {
		String bodyName = bodyData.getName();
		// Body names share the node namespace, so a clash with any ephemeris node, star or the
		// root fails.
		if (getNode(bodyName) != null) {
			throw new ModelException("Trying to add to model a celestial body that"
					+ " uses name that is already occupied by one of nodes. Body name = \"" +
					bodyName + "\". The body cannot be added.");
		}
		ReferenceNode bodyBase = getNode(bodyData.getBaseNodeName());
		if (bodyBase == null) {
			throw new ModelException("Trying to add to model a celestial body that"
					+ " has no corresponding base reference node. Body name = \"" + bodyName
					+ "\". Base of body = \"" + bodyData.getBaseNodeName()
					+ "\". The body cannot be added.");
		}
		Body body = new PlanetaryBody(bodyName, bodyBase,
				bodyData.getSurface(), bodyData.getLightSources(), this);
		// Registered in both maps so getNode and getBody both find it.
		nodes.put(bodyName, body);
		bodies.put(bodyName, body);
	}

	private void addStarCatalog(StarCatalog catalog) throws ModelException {
		ReferenceNode baseNode = getNode(catalog.getBaseNodeName());
		if (baseNode == null) {
			throw new ModelException("Base node named " + catalog.getBaseNodeName()
					+ " not found for catalog " + catalog.getName());
		}

		// Stars are checked one at a time, so a duplicate name inside one catalog also fails.
		// Stars already registered stay in the maps, but the constructor then throws and no model
		// is returned.
		Star[] stars = catalog.getStars(baseNode);
		for (Star s: stars) {
			String starName = s.getName();
			if (getNode(starName) != null) {
				throw new ModelException("Trying to add to model a celestial body that"
						+ " uses name that is already occupied by one of nodes. Body name = \"" +
						starName + "\". The body cannot be added.");
			}
			nodes.put(starName, s);
			bodies.put(starName, s);
		}
	}

	public JulianDate getJulianDate(DateValue dv) {
		return timeModel.getJulianDate(dv);
	}
	
	public JulianDate getJulianDate(String timescaleName, double dv) {
		return timeModel.getJulianDate(timescaleName, dv);
	}
	
	public JulianDateFactory getTimeModel() {
		return timeModel;
	}
	
	/* (non-Javadoc)
	 * @see org.obtenex.model.SkyModel#getRoot()
	 */
	public ReferenceNode getRoot() {
		return root;
	}

	/* (non-Javadoc)
	 * @see org.obtenex.model.SkyModel#getCombinedState(org.obtenex.model.node.ReferenceNode, org.obtenex.model.node.ReferenceNode, org.obtenex.model.time.JulianDate)
	 */
	public StateVector getCombinedState(ReferenceNode base,
			ReferenceNode target, JulianDate time) throws ModelException {
		// Delegates to PathFinder, which combines local states along the node chain between the
		// two nodes.
		return PathFinder.getLocalState(base, target, time);
	}
	
	/**
	 * Marks the end of every base chain with a null base. It has no state of its own.
	 */
	private class RootReferenceNode implements ReferenceNode {
		protected String name;
		
		public RootReferenceNode(String name) {
			this.name = name;
		}
		
		/* (non-Javadoc)
		 * @see org.obtenex.model.node.ReferenceNode#getName()
		 */
		public String getName() {
			return name;
		}

		/* (non-Javadoc)
		 * @see org.obtenex.model.node.ReferenceNode#getModel()
		 */
		public SkyModel getModel() {
			return SkyModelImpl.this;
		}

		public ReferenceNode getBase() {
			return null;
		}

		public StateVector getState(JulianDate time) {
			throw new InternalError("Requesting state of root node. Root node does not have state.");
		}
	}
	
	/**
	 * Returns null for an unknown name. Bodies and stars are included because they are stored here
	 * too.
	 */
	public ReferenceNode getNode(String name) {
		return nodes.get(name);
	}
	
	public Body getBody(String name) {
		return bodies.get(name);
	}
	
	/**
	 * The body must exist and the point's name must be free. The surface coordinates are converted
	 * once, at creation, into a Cartesian state relative to the body's node, and the new node is
	 * keyed by its own name.
	 */
	public ReferenceNode addSurfacePoint(String pointName, String bodyName, SurfacePoint coords) throws ModelException {
		Body body = getBody(bodyName);
		if (body == null) {
			throw new ModelException("Body name = \"" + bodyName +
					"\"does not exist in the model.");
		}
		if (getNode(pointName) != null) {
			throw new ModelException("Surface point name = \"" + pointName +
					"\" is already occupied by one of nodes.");
		}
		ReferenceNode base = getNode(bodyName);
		StateVector coordsCartesian = body.getState(coords);
		ReferenceNode surfacePoint = new EphemerisReferenceNode(base,
				new FixedEphemeris(base.getName(), pointName, coordsCartesian));
		
		nodes.put(surfacePoint.getName(), surfacePoint);
		
		return surfacePoint;
	}
}
