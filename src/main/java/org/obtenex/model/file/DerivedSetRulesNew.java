/*
 * Registers Digester rules that build a DerivedEphemerisSetData from a derivedEphemerisSet element
 * and the stage elements inside it. The element's baseNodeName and targetNodeName attributes reach
 * DerivedSetDataHolder through its setters. Each stage element is turned into a StageData by
 * StageCreationFactory and handed to the holder's addStage. When getObjectInstance is asked for
 * the result, it combines the names and the gathered stages, and the holder is linked to the
 * parent's add method.
 */
package org.obtenex.model.file;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.obtenex.model.DerivedEphemerisSetData;
import org.xml.sax.Attributes;

public class DerivedSetRulesNew implements ListElementRules {
	private static final String DERIVED_SET_TAG = "derivedEphemerisSet";
	private static final String STAGE_TAG = "stage";

	public void addRules(Digester digester, String path) {
		String tagPath0 = DigesterTools.addFactoryElementRules(digester, path, DERIVED_SET_TAG, 
				DerivedSetDataHolder.class, "add");
		
		// The returned set path is the parent path here, so stage rules apply only within a
		// derivedEphemerisSet.
		DigesterTools.addEndElementRules(digester, tagPath0, STAGE_TAG, 
				StageCreationFactory.class, "addStage");
	}

	public static class DerivedSetDataHolder extends DigesterBeanObjectFactory {
		private String baseNodeName;
		private String targetNodeName;
		private List<DerivedEphemerisSetData.StageData> stages =
			    new ArrayList<DerivedEphemerisSetData.StageData>();
		
		public void setBaseNodeName(String baseNodeName) {
			this.baseNodeName = baseNodeName;
		}
		public void setTargetNodeName(String targetNodeName) {
			this.targetNodeName = targetNodeName;
		}
		public void addStage(DerivedEphemerisSetData.StageData stage) {
			stages.add(stage);
		}
		@Override
		public Object getObjectInstance() {
			// The array follows document order of the stage elements and is empty when none were
			// given.
			DerivedEphemerisSetData.StageData[] stagesArray =
				stages.toArray(new DerivedEphemerisSetData.StageData[0]);
			return new DerivedEphemerisSetData(
					baseNodeName, targetNodeName, stagesArray);
		}
		
	}
	
	public static class StageCreationFactory extends AbstractObjectCreationFactory {
		
		public Object createObject(Attributes attributes) throws Exception {
			
			String baseNodeName = attributes.getValue("baseNodeName");
			String targetNodeName = attributes.getValue("targetNodeName");
			// parseDouble throws on a missing or malformed scalingFactor, ending the parse.
			double scalingFactor = Double.parseDouble(attributes.getValue("scalingFactor"));
			
			return new DerivedEphemerisSetData.StageData(baseNodeName, targetNodeName, scalingFactor);
		}
		
	}
	
}
