package org.obtenex.model.time;

/**
 * Implementations of these class specify names and time difference between
 * themselves and the root timescale. See {@link DateValue} for details.
 * 
 */
public abstract class AbstractTimescale implements Timescale {
	protected String name;

	public AbstractTimescale(String name) {
		this.name = name;
	}

	/**
	 * Rejects values tagged with another timescale, then subtracts the reverse offset in days so
	 * that the result is tagged "TAI", the root name.
	 */
	public DateValue convertToRoot(DateValue dv) {
		if (!dv.timescaleName.equals(name)) {
			throw new IllegalArgumentException(
					"DateValue does not belong to this timescale");
		}

		return new DateValue(dv.toDouble() - getReverseDiff(dv),
				"TAI");
	}

	/**
	 * Accepts only "TAI" values and adds the forward offset, which is also in days.
	 */
	public DateValue convertFromRoot(DateValue dv) {
		if (!dv.timescaleName.equals("TAI")) {
			throw new IllegalArgumentException(
					"DateValue does not belong to root timescale");
		}

		return new DateValue(dv.toDouble() + getDiff(dv),
				this.getName());
	}

	protected abstract double getDiff(DateValue dv);

	protected abstract double getReverseDiff(DateValue dv);

	public String getName() {
		return name;
	}

}
