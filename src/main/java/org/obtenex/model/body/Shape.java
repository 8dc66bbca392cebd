/*
 * Apparent view of a body: angular size, direction-dependent radius, magnitude.
 */
package org.obtenex.model.body;

import org.obtenex.model.math.Angle;

public interface Shape {
	Angle getAngularDiameter();
	Angle getRadius(Angle direction);
	Magnitude getMagnitude();
}
