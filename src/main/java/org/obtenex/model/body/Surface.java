/*
 * Surface that maps surface points to states and, given light sources, gives an apparent shape.
 */
package org.obtenex.model.body;

import java.util.List;

import org.obtenex.model.unit.StateVector;

public interface Surface {
	StateVector getState(SurfacePoint point);
	public Shape getShape(StateVector observerState, List<LightSource> lightSources);
}
