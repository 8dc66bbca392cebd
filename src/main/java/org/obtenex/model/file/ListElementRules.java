/*
 * Contract for rule sets that add their Digester rules beneath a given parent path.
 */
package org.obtenex.model.file;

import org.apache.commons.digester.Digester;

public interface ListElementRules {
	public void addRules(Digester digester, String path);

}
