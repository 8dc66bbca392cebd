/*
 * Wraps another observer and memoises its getState and getShape results in two bounded maps keyed
 * by (node or body, time). Name, model and origin pass straight through to the base.
 */
package org.obtenex.model.observer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Arrays;
import java.util.Map;

import org.obtenex.model.ModelException;
import org.obtenex.model.SkyModel;
import org.obtenex.model.body.Body;
import org.obtenex.model.body.Shape;
import org.obtenex.model.node.ReferenceNode;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.StateVector;

/**
 * Remembers the latest states and shapes another observer gave, per node and date, so that
 * functions sharing it compute each of them once.
 */
public class CachedObserver implements Observer {

	/**
	 * Bound per map: once a put makes a map hold 201 entries, the eldest one is dropped.
	 */
	private static final int CACHE_SIZE = 200;

	private Observer base;

	private Map<List<Object>, StateVector> states = new CacheMap<StateVector>();

	private Map<List<Object>, Shape> shapes = new CacheMap<Shape>();

	public CachedObserver(Observer base) {
		this.base = base;
	}

	public String getName() {
		return base.getName();
	}

	public SkyModel getModel() {
		return base.getModel();
	}

	public ReferenceNode getOrigin() {
		return base.getOrigin();
	}

	public synchronized StateVector getState(ReferenceNode node, JulianDate time) throws ModelException {
		// A hit needs node and time equal to the stored ones under their own equals, because List
		// equality compares element by element.
		List<Object> key = Arrays.<Object>asList(node, time);
		StateVector state = states.get(key);
		// A null result is not remembered, so it is asked of the base again on every call.
		if (state == null) {
			state = base.getState(node, time);
			states.put(key, state);
		}
		return state;
	}

	public synchronized Shape getShape(Body body, JulianDate time) throws ModelException {
		List<Object> key = Arrays.<Object>asList(body, time);
		Shape shape = shapes.get(key);
		if (shape == null) {
			shape = base.getShape(body, time);
			shapes.put(key, shape);
		}
		return shape;
	}

	/**
	 * Default LinkedHashMap order is insertion order, so a get does not refresh an entry and
	 * eviction drops the earliest stored key.
	 */
	private static class CacheMap<V> extends LinkedHashMap<List<Object>, V> {

		private static final long serialVersionUID = -6310563718472003349L;

		protected boolean removeEldestEntry(Map.Entry<List<Object>, V> eldest) {
			return size() > CACHE_SIZE;
		}
	}

}
