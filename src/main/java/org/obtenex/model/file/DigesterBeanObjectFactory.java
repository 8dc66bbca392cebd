package org.obtenex.model.file;

// stand-in object created by the digester; supplies the real object once its data is collected
public abstract class DigesterBeanObjectFactory {

	/**
	 * Returns the object built from the data gathered so far.
	 */
	public abstract Object getObjectInstance();
}
