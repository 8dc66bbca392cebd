/*
 * Filters Solution objects, keeping those whose value is strictly below a fixed limit; two
 * angle-limit presets are provided.
 */
package org.obtenex.digest.element;

import org.obtenex.digest.data.Solution;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Numeric;

public interface SolutionsFilter
{
	public static final LowpassFilter ONE_DEG_LOWPASS_FILTER = new LowpassFilter(Angle.newFromDegrees(1));
	public static final LowpassFilter HALF_DEG_LOWPASS_FILTER = new LowpassFilter(Angle.newFromDegrees(0.5));

	public boolean doFilter(Solution solution);

	static class LowpassFilter implements SolutionsFilter 
	{
		private Numeric limit;

		public LowpassFilter(Numeric limit)
		{
			this.limit = limit;
		}

		public boolean doFilter(Solution solution)
		{
			// The comparison is strict: with ONE_DEG_LOWPASS_FILTER, 0.7° passes but exactly 1°
			// does not.
			return (solution.getValue().compareTo(limit) < 0);
		}
	}
}
