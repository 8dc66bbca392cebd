package org.obtenex.model.body;

import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.obtenex.model.math.Distance;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;

public class SphericalSurfaceTest {

	/** A source of unknown magnitude, as PlanetaryBody passes for an illuminator outside its angle range. */
	@Test
	public void sourceOfUnknownMagnitudeGivesUnknownMagnitude() {
		SphericalSurface surface = new SphericalSurface(new Distance(1e6), Magnitude.BLACK);
		LightSource source = new LightSource(new StateVector(new Position(0, 1e11, 0)), null);
		Shape shape = surface.getShape(new StateVector(new Position(1e11, 0, 0)), Collections.singletonList(source));
		assertNull(shape.getMagnitude());
	}
}
