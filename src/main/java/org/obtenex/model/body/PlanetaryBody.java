/*
 * Body whose apparent shape and brightness come from its surface lit by other bodies named at
 * construction. Names are resolved against the model on the first shape request; each
 * illuminator's shape is then computed, recursing through planetary illuminators, and the light
 * each one sends reaches this surface as a list of light sources.
 */
package org.obtenex.model.body;

import java.util.ArrayList;
import java.util.List;

import org.obtenex.model.ModelException;
import org.obtenex.model.SkyModel;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.observer.ApparentObserver;
import org.obtenex.model.observer.ObserverTools;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.StateVector;

public class PlanetaryBody extends GenericBody {
	protected Surface surface;
	protected String[] illuminatingBodyNames;
	protected Body[] illuminatingBodies = null;
	protected SkyModel model;
	protected ApparentObserver observer;
	
	public PlanetaryBody(String name, ReferenceNode base,
			Surface surface, String[] illuminatingBodyNames, SkyModel model) {
		super(name, base);
		this.surface = surface;
		this.illuminatingBodyNames = illuminatingBodyNames;
		this.model = model;
		// Observer anchored on this body, used to find each illuminator's apparent state as seen
		// from here.
		this.observer = new ApparentObserver(getName()+" tech. obs.",this);
	}

	protected Surface getSurface() {
		return surface;
	}

	public StateVector getState(SurfacePoint point) {
		return surface.getState(point);
	}
	
	public Shape getShape(StateVector observerState, JulianDate time) throws ModelException {
		return getShapeRecursive(observerState, time, new ArrayList<Body>());
	}

	private void resolveBodies() {
		// A null name array yields no illuminators; an unresolvable name throws before the
		// assignment, leaving illuminatingBodies null so the next call retries.
		Body[] bodies = new Body[illuminatingBodyNames == null ? 0 : illuminatingBodyNames.length];
		for(int i = 0; i < bodies.length; i++) {
			bodies[i] = model.getBody(illuminatingBodyNames[i]);
			if(bodies[i] == null) throw new IllegalStateException("Unable to resolve name " + illuminatingBodyNames[i] + " into body.");
		}
		illuminatingBodies = bodies;
	}

	private Shape getShapeRecursive(StateVector observerState, JulianDate time, List<Body> excludedBodies) throws ModelException {
		if(illuminatingBodies == null) resolveBodies();
		// The exclusion list is shared by the whole recursion and by every branch, so a body
		// already visited is skipped, which stops cycles such as two bodies lighting each other.
		excludedBodies.add(this);
		List<LightSource> lightSources = new ArrayList<LightSource>();
		for(int i = 0; i < illuminatingBodies.length; i++) {
			Body illum = illuminatingBodies[i];
			if(!excludedBodies.contains(illum)) {
				StateVector illumPos = observer.getState(illum, time);
				// The reversed vector places this body relative to the illuminator and serves as
				// the observer for the illuminator's shape.
				StateVector reversePos = illumPos.reverse();
				// The illuminator is evaluated at the moment its light left, one light travel time
				// earlier.
				JulianDate illumTime = time.minus(ObserverTools.getLightTravelTime(illumPos));
				Shape illumShape;
				if(illum instanceof PlanetaryBody) illumShape = ((PlanetaryBody) illum).getShapeRecursive(reversePos, illumTime, excludedBodies);
				else illumShape = illum.getShape(reversePos, illumTime);
				LightSource ls = new LightSource(illumPos, illumShape.getMagnitude());
				lightSources.add(ls); // a null magnitude makes this body's magnitude null too
			}
		}
		return this.surface.getShape(observerState, lightSources);
	}


}
