package org.obtenex.model.file;

import java.util.ArrayList;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

public abstract class DigesterTools {
	
	protected static final String PATH_DELIMITER = "/";
	protected static final String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * Builds a bean setter name, e.g. "diffUnit" gives "setDiffUnit". An empty name throws
	 * StringIndexOutOfBoundsException.
	 */
	private static String beanSetterName(String propertyName)
	{
		return "set" + propertyName.toUpperCase().charAt(0) + propertyName.substring(1);
	}
	
	@Deprecated
	public static String addBeanRules(Digester digester, String parentPath, String tagName,
			Class<?> beanClass, String[] nestedPropertiesNames, String[] childrenNames, 
			String addToParentMethodName) {
		String path = parentPath + PATH_DELIMITER + tagName;
		
		digester.addObjectCreate(path, beanClass.getName());
		digester.addSetProperties(path);
		return null;
	}
	
	@Deprecated
	public static String addFactoryBeanRules(Digester digester, String parentPath, String tagName,
			Class<?> beanClass, String[] childrenNames, String addToParentMethodName) {
		// create the rules for the bean itself
		// the object creation rule creates the stand-in class instead of the main bean
		
		// create the path for the normal bean
		String path = parentPath + PATH_DELIMITER + tagName;

		digester.addObjectCreate(path, beanClass.getName());
		digester.addSetNestedProperties(path, childrenNames, EMPTY_STRING_ARRAY);
		
		// define how to add the object to the parent as a child
		if (addToParentMethodName == null) {
			addToParentMethodName = beanSetterName(tagName);
		}
		digester.addRule(path, new DigesterFactorySetNextRule(addToParentMethodName));
		
		// retain the path for the outer class since the user may want to define rules 
		// something nested within this main object 
		return path;
		
	}
	
	@Deprecated
	public static String addListRules(Digester digester, String parentPath, String tagName,
			String addToParentMethodName) {
		String path = parentPath + PATH_DELIMITER + tagName;

		// The list itself is what the parent receives. Rules registered under the returned path
		// can add items to it.
		digester.addObjectCreate(path, ArrayList.class.getName());
		
		if (addToParentMethodName == null) {
			addToParentMethodName = beanSetterName(tagName);
		}
		digester.addSetNext(path, addToParentMethodName);
		
		return path;
	}
	
	@Deprecated
	public static String addPrimitivesListRules(Digester digester, String parentPath, String tagName,
			Class<?> primitiveType, String addToParentMethodName) {
		String path = parentPath + PATH_DELIMITER + tagName;

		digester.addObjectCreate(path, ArrayList.class.getName());

		String primitiveTag = null; 
		if (primitiveType == Double.class) {
			primitiveTag = "double";
		} else if (primitiveType == Integer.class) {
			primitiveTag = "int";
		}
		// With a parameter count of zero, the body text of each <double> or <int> child is
		// converted to primitiveType and passed to add.
		digester.addCallMethod(path + "/" + primitiveTag, "add", 0, 
				new Class[] {primitiveType});
		
		if (addToParentMethodName == null) {
			addToParentMethodName = beanSetterName(tagName);
		}
		digester.addSetNext(path, addToParentMethodName);

		return path;
	}
	
	/**
	 * Registers rules for an element whose object is built by a DigesterBeanObjectFactory holder.
	 * Returns the element path so nested elements can feed the holder.
	 */
	public static String addFactoryElementRules(Digester digester, String parentPath, String tagName,
			Class<? extends DigesterBeanObjectFactory> factoryClass, String addToParentMethodName) {
		// create the rules for the bean itself
		// the object creation rule creates the factory class instead of the main bean
		// the factory class should implement DigesterBeanObjectFactory
		
		// create the path for the normal bean
		String path = parentPath + PATH_DELIMITER + tagName;

		// Digester creates factoryClass through its no-arg constructor, so each holder must be a
		// public static class with one.
		digester.addObjectCreate(path, factoryClass);
		// Each attribute of the element goes to the holder setter with the same name, converted to
		// that setter's parameter type.
		digester.addSetProperties(path);
		
		// define how to add the object to the parent as a child
		if (addToParentMethodName == null) {
			// Without an explicit method, the parent gets the object through the setter named
			// after the tag, e.g. "stage" gives "setStage".
			addToParentMethodName = beanSetterName(tagName);
		}
		digester.addRule(path, new DigesterFactorySetNextRule(addToParentMethodName));
		
		// retain the path for the outer class since the user may want to define rules 
		// something nested within this main object 
		return path;
	}
	
	public static String addFactoryElementRules(Digester digester, String parentPath, String tagName,
			Class<? extends DigesterBeanObjectFactory> factoryClass) {
		return addFactoryElementRules(digester, parentPath, tagName, factoryClass, null);
	}

	/**
	 * Like addFactoryElementRules, but the created bean itself is handed to the parent.
	 */
	public static String addBeanElementRules(Digester digester, String parentPath, String tagName,
			Class<?> beanClass, String addToParentMethodName) {
		
		// create the path for the normal bean
		String path = parentPath + PATH_DELIMITER + tagName;

		digester.addObjectCreate(path, beanClass);
		digester.addSetProperties(path);
		
		// define how to add the object to the parent as a child
		if (addToParentMethodName == null) {
			addToParentMethodName = beanSetterName(tagName);
		}
		digester.addSetNext(path, addToParentMethodName);
		
		// retain the path for the outer class since the user may want to define rules 
		// something nested within this main object 
		return path;
	}
	
	public static String addBeanElementRules(Digester digester, String parentPath, String tagName,
			Class<?> beanClass) {
		return addBeanElementRules(digester, parentPath, tagName, beanClass, null);
	}
	
	public static String addEndElementRules(Digester digester, String parentPath, String tagName,
			Class<? extends ObjectCreationFactory> factoryClass, String addToParentMethodName) {
		// create the rules for the main object
		// when the end element is encountered, the digester will call factory.createObject
		String path = parentPath + PATH_DELIMITER + tagName;
		// Digester instantiates factoryClass itself, so it needs a public no-arg constructor.
		// createObject receives this element's attributes.
		digester.addFactoryCreate(path, factoryClass);
		
		// define how to add the result to the parent as a child
		if (addToParentMethodName == null) {
			addToParentMethodName = beanSetterName(tagName);
		}
		// SetNext runs at the element's end. It calls the method on the object just below the
		// created one, which is the enclosing element's object.
		digester.addSetNext(path, addToParentMethodName);
		
		// retain the path since the user should add rules for attributes nested within this path
		return path;
	}

	public static String addEndElementRules(Digester digester, String parentPath, String tagName,
			Class<? extends ObjectCreationFactory> factoryClass) {
		return addEndElementRules(digester, parentPath, tagName, factoryClass, null);
	}
	
	/**
	 * Turns valueAttribute into an Integer or Double for each element; only those two types get a
	 * factory. addToParentMethodName is used as given, and no default is derived.
	 */
	public static String addPrimitiveElementRules(Digester digester, String parentPath, String tagName,
			Class<?> primitiveType, String valueAttribute, String addToParentMethodName) {
		// create the rules for the main object
		// when the end element is encountered, the digester will call factory.createObject
		String path = parentPath + PATH_DELIMITER + tagName;
		ObjectCreationFactory factory = null;
		if (primitiveType == Double.class) {
			factory = new DoubleCreationFactory(valueAttribute);
		} else if (primitiveType == Integer.class) {
			factory = new IntegerCreationFactory(valueAttribute);
		}
		digester.addFactoryCreate(path, factory);
		
		// define how to add the result to the parent as a child
		digester.addSetNext(path, addToParentMethodName);
		
		return path;
	}
	
	private static class DoubleCreationFactory extends AbstractObjectCreationFactory {
		private String valueAttribute;
		
		public DoubleCreationFactory(String valueAttribute) {
			this.valueAttribute = valueAttribute;
		}
		
		@Override
		public Object createObject(Attributes attributes) throws Exception {
			// A missing or non-numeric attribute makes createObject throw, which stops the parse.
			return Double.valueOf(attributes.getValue(valueAttribute));
		}
	}
	
	private static class IntegerCreationFactory extends AbstractObjectCreationFactory {
		private String valueAttribute;
		
		public IntegerCreationFactory(String valueAttribute) {
			this.valueAttribute = valueAttribute;
		}

		@Override
		public Object createObject(Attributes attributes) throws Exception {
			return Integer.valueOf(attributes.getValue(valueAttribute));
		}
	}
}
