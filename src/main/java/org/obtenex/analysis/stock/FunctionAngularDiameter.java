/*
 * Returns the target body's angular diameter, as the observer's shape model reports it at a given
 * Julian date; only the value is available.
 */
package org.obtenex.analysis.stock;

import org.obtenex.analysis.function.ObserverFunctionImpl;
import org.obtenex.model.ModelException;
import org.obtenex.model.body.Body;
import org.obtenex.model.body.Shape;
import org.obtenex.model.math.Angle;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;

/**
 * Angular Diameter of the target as seen by the observer.
 */
public class FunctionAngularDiameter extends ObserverFunctionImpl<Angle> {

    private Body target;

    public FunctionAngularDiameter(Observer observer, Body target, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.target = target;
    }

    @Override
    public Angle evaluate(JulianDate jd) throws ModelException {
        Shape shape = observer.getShape(target, jd);
        Angle diameter = shape.getAngularDiameter();
        return diameter;
    }

    @Override
    public Angle derivative(JulianDate jd) {
        // No rate is provided, so any caller that needs the derivative of this function gets an
        // UnsupportedOperationException instead of a value.
        throw new UnsupportedOperationException();
    }
}
