package org.obtenex.model.file;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.digester.SetNextRule;

/**
 * SetNextRule for elements whose stack object is a DigesterBeanObjectFactory holder: at the
 * element's end the parent receives the object the holder supplies, not the holder itself.
 */
public class DigesterFactorySetNextRule extends SetNextRule {

	public DigesterFactorySetNextRule(String methodName) {
		super(methodName);
	}

	@Override
	public void end(String namespace, String name) throws Exception {
		Object child = digester.peek(0);
		Object parent = digester.peek(1);
		if (child instanceof DigesterBeanObjectFactory) {
			child = ((DigesterBeanObjectFactory) child).getObjectInstance();
		}
		MethodUtils.invokeMethod(parent, methodName, new Object[] { child });
	}

}
