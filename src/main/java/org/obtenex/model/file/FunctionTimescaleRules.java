/*
 * Registers Digester rules that build a FunctionTimescale from a functionTimescale element and its
 * point children. A FunctionTimescaleDataHolder gets name, interpolationStyle and diffUnit from
 * the element's attributes through its setters, and collects each Point that PointCreationFactory
 * makes through addPoint. getObjectInstance then turns the style name into its integer constant
 * and builds the timescale, which is linked to the parent's add method.
 */
package org.obtenex.model.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.obtenex.model.time.FunctionTimescale;
import org.xml.sax.Attributes;

public class FunctionTimescaleRules implements ListElementRules {
	private static final String FUNCTION_TIMESCALE_TAG = "functionTimescale";
	private static final String POINT_TAG = "point";
	/**
	 * Maps the exact, case-sensitive style names accepted in the interpolationStyle attribute to
	 * FunctionTimescale's integer constants; filled once when the class loads.
	 */
	private static Map<String,Integer> interpolationStyles; 
	
	static {
		interpolationStyles = new HashMap<String,Integer>();
		
		interpolationStyles.put("PIECEWISE_LINEAR", FunctionTimescale.PIECEWISE_LINEAR);
		interpolationStyles.put("SMOOTH", FunctionTimescale.SMOOTH);
		interpolationStyles.put("STEP", FunctionTimescale.STEP);
		interpolationStyles.put("STEP_LEFT", FunctionTimescale.STEP_LEFT);
		interpolationStyles.put("STEP_RIGHT", FunctionTimescale.STEP_RIGHT);
	}

	public void addRules(Digester digester, String path) {
		String tagPath0 = DigesterTools.addFactoryElementRules(digester, path, FUNCTION_TIMESCALE_TAG, 
				FunctionTimescaleDataHolder.class, "add");
		
		DigesterTools.addEndElementRules(digester, tagPath0, POINT_TAG, 
				PointCreationFactory.class, "addPoint");
	}
	
	public static class FunctionTimescaleDataHolder extends DigesterBeanObjectFactory {
		private String name;
		private String interpolationStyle;
		/**
		 * Stays 0.0 when the element has no diffUnit attribute.
		 */
		private double diffUnit;
		private List<FunctionTimescale.Point> points = new ArrayList<FunctionTimescale.Point>();
		
		public void setDiffUnit(double diffUnit) {
			this.diffUnit = diffUnit;
		}
		public void setInterpolationStyle(String interpolationStyle) {
			this.interpolationStyle = interpolationStyle;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void addPoint(FunctionTimescale.Point point) {
			points.add(point);
		}
		
		@Override
		public Object getObjectInstance() {
			// An unknown or missing style name gets null from the map, and unboxing it to int
			// throws a NullPointerException.
			int intStyle = interpolationStyles.get(interpolationStyle);
			FunctionTimescale.Point[] pointArray = 
				points.toArray(new FunctionTimescale.Point[points.size()]);
			return new FunctionTimescale(name, intStyle, diffUnit, pointArray);
		}
		
	}
	
	public static class PointCreationFactory extends AbstractObjectCreationFactory {
		public Object createObject(Attributes attributes) throws Exception {
			// Each point needs numeric jd and diff attributes; points keep document order.
			double jd = Double.parseDouble(attributes.getValue("jd"));
			double diff = Double.parseDouble(attributes.getValue("diff"));
			
			return new FunctionTimescale.Point(jd, diff);
		}
	}
}
