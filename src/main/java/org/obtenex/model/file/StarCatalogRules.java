package org.obtenex.model.file;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.obtenex.model.StarCatalog;
import org.obtenex.model.StarData;
import org.xml.sax.Attributes;

/** describes a set of classes and the digester rules connecting them
 *  describing a star catalog
 */

public class StarCatalogRules implements ListElementRules {
	// tag names:

	private static final String STAR_CATALOG_TAG = "starCatalog";
	private static final String STAR_TAG = "star";
	
	public void addRules(Digester digester, String path) {
		// Each starCatalog element becomes one StarCatalog added to the root list.
		String tagPath0 = DigesterTools.addFactoryElementRules
		    (digester,path,STAR_CATALOG_TAG,
		            StarCatalogDataHolder.class,
		            "add");
		// Star elements must be direct children of starCatalog; each one is built from its
		// attributes alone.
		DigesterTools.addEndElementRules(digester,
				tagPath0,STAR_TAG,StarDataCreationFactory.class,
				"addStarData");
	}

	// Digester guidelines for factories:
	// when defining rules for a class, push one onto the stack
	// pop it off and pass it to its container if you need to...
	
	public static class StarCatalogDataHolder
	    extends DigesterBeanObjectFactory {
		private String name;
		private String baseNodeName;
		private double referenceEpoch;
		private double timeUnit;
		private double valueUnit;
		private List<StarData> stars = new ArrayList<StarData>();

		public void setName(String name) {
			this.name = name;
		}

		public void setBaseNodeName(String baseNodeName) {
			this.baseNodeName = baseNodeName;
		}

		public void setReferenceEpoch(double referenceEpoch) {
			this.referenceEpoch = referenceEpoch;
		}

		public void setTimeUnit(double timeUnit) {
			this.timeUnit = timeUnit;
		}

		public void setValueUnit(double valueUnit) {
			this.valueUnit = valueUnit;
		}

		public void addStarData(StarData star) {
			stars.add(star);
		}

		// the StarCatalogDataHolder returns the constructed model object:
		@Override
		public Object getObjectInstance() {
			// Stars keep the order in which they appear in the file.
			StarData[] sda = stars.toArray(new StarData[stars.size()]);
			return new StarCatalog(name, baseNodeName, referenceEpoch,
					timeUnit, valueUnit, sda);
		}
	}

	public static class StarDataCreationFactory
	extends AbstractObjectCreationFactory {
		public Object createObject(Attributes attributes) throws Exception {
			// id and name may be absent and then stay null, but x, y and z are required numbers.
			String id = attributes.getValue("id");
			String name = attributes.getValue("name");
			double x = Double.parseDouble(attributes.getValue("x"));
			double y = Double.parseDouble(attributes.getValue("y"));
			double z = Double.parseDouble(attributes.getValue("z"));
			return new StarData(id,name,x,y,z);
		}    
	}
}
