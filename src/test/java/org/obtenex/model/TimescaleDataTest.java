/*
 * Reads the standard timescale file and checks two values derived from it: TAI−UTC around the leap
 * second at the start of 2017, and UT1−UTC at the start of 2020. timescales() is also shared with
 * the other model tests in this package.
 */
package org.obtenex.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.obtenex.model.file.ConstantDiffTimescaleRules;
import org.obtenex.model.file.FunctionTimescaleRules;
import org.obtenex.model.file.ListElementRules;
import org.obtenex.model.file.ListReader;
import org.obtenex.model.time.JulianDateFactory;
import org.obtenex.model.time.Timescale;

/** data/timescales.xml read the way ModelData reads it. */
public class TimescaleDataTest {
	/**
	 * One second as a fraction of a day.
	 */
	private static final double SECOND = 1 / 86400.0;

	/**
	 * Constant-offset and function-based timescale elements are both accepted.
	 */
	static List<Timescale> timescales() throws Exception {
		return new ListReader<Timescale>("timescales", Arrays.<Class<? extends ListElementRules>>asList(
				ConstantDiffTimescaleRules.class, FunctionTimescaleRules.class)).readElements("data/timescales.xml");
	}

	@Test
	public void leapSecondAtStartOf2017() throws Exception {
		JulianDateFactory f = new JulianDateFactory(timescales());
		// One second either side of the leap second. Dividing the TAI − UTC difference by SECOND
		// expresses it in seconds: 36 before, 37 after.
		double before = 2457754.5 - SECOND, after = 2457754.5 + SECOND; // around 2017-01-01 0h UTC
		assertEquals(36, (f.getJulianDate("UTC", before).getDouble("TAI") - before) / SECOND, 1e-3);
		assertEquals(37, (f.getJulianDate("UTC", after).getDouble("TAI") - after) / SECOND, 1e-3);
	}

	@Test
	public void ut1MinusUtcIn2020() throws Exception {
		double utc = 2458849.5; // 2020-01-01; IERS EOP C04: UT1-UTC = -0.177 s
		double ut1 = new JulianDateFactory(timescales()).getJulianDate("UTC", utc).getDouble("UT1");
		// A tolerance of 0.1 s.
		assertEquals(-0.177, (ut1 - utc) / SECOND, 0.1);
	}
}
