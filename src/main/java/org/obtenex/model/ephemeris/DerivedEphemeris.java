package org.obtenex.model.ephemeris;

import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;
import org.obtenex.model.unit.Velocity;

/**
 * An ephemeris that is a weighted sum of multiple ephemeris sets.
 */
public class DerivedEphemeris implements Ephemeris {

	protected String baseNodeName;

	protected String targetNodeName;

	protected String timescaleName;

	protected DateValue validFrom;

	protected DateValue validTo;

	/**
	 * Defensive copy of the caller's array; the Stage objects themselves are shared.
	 */
	protected Stage[] stages;

	/**
	 * An ephemeris being linear combination of multiple ephemeris sets. Each
	 * component ephemeris set serves as a stage of the linear combination and
	 * has an associated, user-defined weight. The resulting ephemeris is valid
	 * only where all stages are valid.
	 * 
	 * 
	 * @param baseNode
	 *            is the name of the base node of each of the component
	 *            ephemeris sets
	 * @param targetNode
	 *            is the name of the target node of each of the component
	 *            ephemeris sets
	 * @param stages
	 *            are the stages of the linear combination.
	 */
	public DerivedEphemeris(String baseNode, String targetNode, Stage[] stages)
	{
		// Checked before stages[0] is read; a null array fails earlier with a
		// NullPointerException.
		if (stages.length == 0)
			throw new IllegalArgumentException(
			        "At least one stage must be provided.");
		this.timescaleName = stages[0].getEphemeris().getTimescaleName();
		// Starts at 0, so the first stage is compared with itself; any mismatch throws.
		for (int i = 0; i < stages.length; i++) {
			Ephemeris e = stages[i].getEphemeris();
			if (!timescaleName.equals(e.getTimescaleName()))
				throw new IllegalArgumentException(
				        "All stages must have the same timescale name."
				                + " Found two different: " + timescaleName
				                + ", " + e.getTimescaleName() + ".");
		}

		// find the common validity range of all stages
		for (int i = 0; i < stages.length; i++) {
			Ephemeris e = stages[i].getEphemeris();
			// Takes the latest start and earliest end. A null bound means unbounded and is
			// replaced by the first non-null one. Stages [0, 10) and [5, 20) give [5, 10).
			if (validFrom == null)
				validFrom = e.validFrom();
			else {
				if (e.validFrom() != null
				        && e.validFrom().compareTo(validFrom) > 0)
					validFrom = e.validFrom();
			}
			if (validTo == null)
				validTo = e.validTo();
			else {
				if (e.validTo() != null && e.validTo().compareTo(validTo) < 0)
					validTo = e.validTo();
			}
		}

		this.baseNodeName = baseNode;
		this.targetNodeName = targetNode;

		this.stages = new Stage[stages.length];

		System.arraycopy(stages, 0, this.stages, 0, stages.length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#baseNodeName()
	 */
	public String baseNodeName()
	{
		return baseNodeName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#targetNodeName()
	 */
	public String targetNodeName()
	{
		return targetNodeName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#getTimescaleName()
	 */
	public String getTimescaleName()
	{
		return timescaleName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#validFrom()
	 */
	public DateValue validFrom()
	{
		return validFrom;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#validTo()
	 */
	public DateValue validTo()
	{
		return validTo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#linearExtrapolationRange()
	 */
	public TimeInterval linearExtrapolationRange()
	{
		return null; // FIXME: we need other approach for linear extrapolation
		             // of derived ephemeris
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.obtenex.model.ephemeris.Ephemeris#getState(org.obtenex.model.time.JulianDate)
	 */
	public StateVector getState(JulianDate time) throws ModelException
	{
		// Validity is not checked here; each stage's getState handles dates outside its own range.
		Position pos = null;
		Velocity vel = null;
		for (int i = 0; i < stages.length; i++) {
			Ephemeris set = stages[i].getEphemeris();
			double factor = stages[i].getScaleFactor();
			StateVector state = set.getState(time);
			// A stage without position or velocity leaves that sum unchanged. Weights 1 and -1 on
			// positions (3,0,0) and (1,0,0) give (2,0,0).
			if (state.containsPosition())
				pos = Position.add(pos, state.getPosition().multiply(factor));
			if (state.containsVelocity())
				vel = Velocity.add(vel, state.getVelocity().multiply(factor));
			// Checked after the sums are updated, but any stage with orientation still aborts the
			// whole call.
			if (state.containsOrientation() || state.containsAngularVelocity())
				throw new RuntimeException(
				        "Linear combination of orientations is not supported.");
		}

		return new StateVector(pos, vel);
	}

	/**
	 * A nested class used by the linear combination of ephemeris sets to specify
	 * the ephemeris sets that form the body of the combination and their
	 * associated weights.
	 */
	public static class Stage {

		protected Ephemeris ephemeris;

		protected double scaleFactor;

		/**
		 * Constructs a stage of a linear combination of ephemeris sets. A
		 * single stage contains reference to one ephemeris set and a real number
		 * to be used as the scale factor of this ephemeris set.
		 * 
		 * @param ephemeris
		 *            set of the stage
		 * @param scaleFactor
		 *            of the ephemeris set
		 */
		public Stage(Ephemeris ephemeris, double scaleFactor)
		{
			this.ephemeris = ephemeris;
			this.scaleFactor = scaleFactor;
		}

		/**
		 * Returns the ephemerid's scale factor.
		 */
		public double getScaleFactor()
		{
			return scaleFactor;
		}

		/**
		 * Returns ephemerid's ephemeris set.
		 */
		public Ephemeris getEphemeris()
		{
			return ephemeris;
		}
	}
}
