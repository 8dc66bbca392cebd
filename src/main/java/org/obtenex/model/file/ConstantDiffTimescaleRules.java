/*
 * Registers a Digester rule that turns each constantDiffTimescale element under the given path
 * into a ConstantDiffTimescale built from its name, diff and diffUnit attributes, then passes it
 * to the parent object's add method.
 */
package org.obtenex.model.file;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.obtenex.model.time.ConstantDiffTimescale;
import org.xml.sax.Attributes;

public class ConstantDiffTimescaleRules implements ListElementRules {
	private static final String CONSTANT_DIFF_TIMESCALE_TAG = "constantDiffTimescale";

	public void addRules(Digester digester, String path) {
		DigesterTools.addEndElementRules(digester, path, CONSTANT_DIFF_TIMESCALE_TAG, 
				ConstantDiffTimescaleCreationFactory.class, "add");
	}
	
	public static class ConstantDiffTimescaleCreationFactory extends AbstractObjectCreationFactory {
		public Object createObject(Attributes attributes) throws Exception {
			String name = attributes.getValue("name");
			
			// Double.parseDouble throws when diff or diffUnit is absent or not a number, which
			// fails the parse; a missing name is passed on as null.
			double diff = Double.parseDouble(attributes.getValue("diff"));
			
			double diffUnit = Double.parseDouble(attributes.getValue("diffUnit"));
			
			return new ConstantDiffTimescale(name, diff, diffUnit);
		}
	}
}
