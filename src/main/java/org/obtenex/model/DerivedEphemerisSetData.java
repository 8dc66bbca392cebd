package org.obtenex.model;

/**
 * Data needed to make a concrete {@link org.obtenex.model.ephemeris.DerivedEphemeris} object.
 * Normally, objects of this class are used to add derived ephemeris
 * to a SkyModel. The difference with DerivedEphemeris is that
 * the given class keeps actual contents of an object somewhere else
 * in the model and only indicates how to reach the required objects
 * using names represented by Strings.
 */
public class DerivedEphemerisSetData {
	protected String							baseNodeName;
	protected String							targetNodeName;
	/**
	 * SkyModelImpl resolves stages in array order, and each stage's base and target pair must
	 * match an ephemeris already built or construction fails.
	 */
	protected StageData[]						stages;
	
	/**
	 * The stages array is stored as given, not copied, so later changes to the caller's array show
	 * through getStages.
	 */
	public DerivedEphemerisSetData(String baseNodeName, String targetNodeName, StageData[] stages) {
		this.baseNodeName = baseNodeName;
		this.targetNodeName = targetNodeName;
		this.stages = stages;
	}
	
	/**
	 * @return name of the base node of the resulting reference node (not stage bases)
	 */
	public String getBaseNodeName() {
		return baseNodeName;
	}

	/**
	 * @return name of the resulting reference node (not stage targets)
	 */
	public String getTargetNodeName() {
		return targetNodeName;
	}
	
	public StageData[] getStages() {
		return stages;
	}
	
	/**
	 * Container for representation of a stage of the
	 * derived quasi-ephemeris set. The stage isn't
	 * represented by actual objects but rather by
	 * String names of these objects.
	 */
	public static class StageData {
		protected String	baseNodeName;
		protected String	targetNodeName;
		protected double	scaleFactor;
		
		/**
		 * The scale factor is passed unchanged into DerivedEphemeris.Stage.
		 */
		public StageData(String baseNodeName, String targetNodeName, double scaleFactor) {
			this.baseNodeName = baseNodeName;
			this.targetNodeName = targetNodeName;
			this.scaleFactor = scaleFactor;
		}

		public String getBaseNodeName() {
			return baseNodeName;
		}

		public double getScaleFactor() {
			return scaleFactor;
		}

		public String getTargetNodeName() {
			return targetNodeName;
		}		
	}
}
