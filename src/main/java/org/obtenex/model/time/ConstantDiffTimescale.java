package org.obtenex.model.time;

/**
 * Computes the difference between the root and this timescale as a constant.
 * See {@link DateValue} for details.
 * 
 */
public class ConstantDiffTimescale extends AbstractTimescale {
	private double diff;
	protected double diffUnit;

	public ConstantDiffTimescale(String name, double diff, double diffUnit) {
		super(name);
		this.diff = diff;
		if (diffUnit <= 0) {
			throw new IllegalArgumentException(
					"diffUnit must be greater than 0.");
		}
		this.diffUnit = diffUnit;
	}

	/**
	 * diff is counted in units of diffUnit seconds. For example, diff 32 with diffUnit 1 gives 32
	 * / 86400 ≈ 0.00037 days. Both directions use this same offset.
	 */
	protected double getDiff(DateValue dv) {
		return diff * diffUnit / JulianDate.SECONDS_IN_A_DAY;
	}

	protected double getReverseDiff(DateValue dv) {
		return diff * diffUnit / JulianDate.SECONDS_IN_A_DAY;
	}
}
