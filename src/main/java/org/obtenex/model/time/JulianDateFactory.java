/*
 * Keeps the timescales by name and builds JulianDate objects from values in any of them.
 */
package org.obtenex.model.time;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * JulianDateFactory is the factory class producing JulianDate objects.
 * 
 * 
 */
public class JulianDateFactory {

	protected Map<String, Timescale> timescales = new HashMap<String, Timescale>();

	public JulianDateFactory(List<Timescale> timescalesList) {
		for (Timescale ts : timescalesList) {
			// A later timescale whose name is already present replaces the earlier one.
			timescales.put(ts.getName(), ts);
		}
	}

	public JulianDate getJulianDate(DateValue dateValue) {
		Timescale ts = getTimescale(dateValue.timescaleName);
		DateValue rootValue = ts.convertToRoot(dateValue);
		return new JulianDate(this, rootValue);
	}

	public JulianDate getJulianDate(String timescaleName, double dateValue) {
		return getJulianDate(new DateValue(dateValue,
				timescaleName));
	}

    protected Timescale getTimescale(String name) {
        // Checked explicitly because HashMap accepts a null key and would just return null.
        if (name == null) {
            throw new NullPointerException();
        }
        // Unknown names fail here with the name in the message, for lookups from both the factory
        // and JulianDate.
        Timescale scale = timescales.get(name);
        if (scale == null) {
            throw new IllegalArgumentException("Timescale '" + name + "' is not defined.");
        }
        return scale;
    }

}
