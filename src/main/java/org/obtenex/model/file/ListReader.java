package org.obtenex.model.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.obtenex.digest.Utilities;
import org.xml.sax.SAXException;

/** applies the configurable XML rules to read<p> 
 * any XML file representing a list of
 * XML elements that can all be parsed the same way
 */
public class ListReader<T> {
	// the digester can be permanently initialised
	// to contain the rules needed to read our XML file
	private Digester digester;

	/** inititalise the digester with a structure that
	 * will provide a document into which elements
	 * are to be added.
	 * @param rootTagName the tag name of the document root
	 * @param elementRules classes that will provide the rules for elements
	 */
	public ListReader(String rootTagName, List<Class<? extends ListElementRules>> elementRules) 
			throws InstantiationException, IllegalAccessException {
		// One digester is built here and reused by every readElements call, so two calls on the
		// same reader must not run at the same time.
		digester = new Digester();
		digester.setValidating(false);
		// do not resolve external entities in the files read
		try {
			// External general and parameter entities are switched off, so a file cannot pull
			// other files or URLs into the parse.
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features; keep its defaults
		}

		// digester begins by initialising an array list
		digester.addObjectCreate(rootTagName,ArrayList.class.getName());

		// Each rules class hangs its patterns beneath rootTagName, so elements of every listed
		// kind are added to the one ArrayList created for the root, in document order.
		for (Class<? extends ListElementRules> rulesClass : elementRules) {
			// Each rules class needs an accessible no-argument constructor, otherwise building the
			// reader fails.
			ListElementRules rules = rulesClass.newInstance();
			rules.addRules(digester,rootTagName);
		}
	}

	  /** read a file containing elements <p> 
	 	* @return the list of elements read from the XML file
	  */
	 public List<T> readElements(String uri)
			 throws IOException,SAXException {
		 // The result is the ArrayList created for the root tag; if the document root does not
		 // match rootTagName no list is created and null is returned.
		 InputStream is = Utilities.getInputStream(uri);
		 try {
			 // The cast is unchecked because the element types depend on the rules classes given,
			 // not on T.
			 @SuppressWarnings("unchecked")
			 List<T> list = (List<T>)digester.parse(is);
			 return list;
		 } finally {
			 if (is != null) is.close();
		 }
	 }
}
