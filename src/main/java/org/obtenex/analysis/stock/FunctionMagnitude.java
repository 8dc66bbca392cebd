package org.obtenex.analysis.stock;

import org.obtenex.analysis.function.ObserverFunctionImpl;
import org.obtenex.model.ModelException;
import org.obtenex.model.body.Body;
import org.obtenex.model.body.Magnitude;
import org.obtenex.model.body.Shape;
import org.obtenex.model.observer.Observer;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;

/**
 * Illuminated Apparent Magnitude of the target as
 * seen by the observer. Magnitude values are in 
 * logarithmic scale; lower values mean brighter objects.
 * @see Magnitude for details. 
 */
public class FunctionMagnitude extends ObserverFunctionImpl<Magnitude> {

    /**
     * Must be a Body because the magnitude comes from its Shape as seen by the observer.
     */
    private Body target;

    public FunctionMagnitude(Observer observer, Body target, TimeInterval minMonotonicRange) {
        super(observer, minMonotonicRange);
        
        this.target = target;
    }

    @Override
    public Magnitude evaluate(JulianDate jd) throws ModelException {
        Shape shape = observer.getShape(target, jd);
        Magnitude magnitude = shape.getMagnitude();
        return magnitude;
    }

    /**
     * No derivative is given; callers get UnsupportedOperationException, so only evaluate may be
     * used.
     */
    @Override
    public Magnitude derivative(JulianDate jd) {
        throw new UnsupportedOperationException();
    }
}
