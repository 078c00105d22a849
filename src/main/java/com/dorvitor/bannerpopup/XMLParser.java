/*
 * Turns an XML string into a DOM document and reads the text of one named child of a node.
 * SplashBanner parses the server reply with the first method, then passes each banner node to the
 * second to get its fields.
 */
package com.dorvitor.bannerpopup;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLParser {

	/*
	 * Parse an XML string
	 * String xml
	 * return the document, or null where there is none
	 */
	public Document getDomElement(String xml) {
		if (xml == null)
			return null;
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Any parser setup or parse failure ends here as well, so a caller treats bad XML and
			// null input alike and only has to check for null.
			return null;
		}
	}

	/*
	 * Text of the named child of a node
	 * Node item
	 * String name
	 * return the text, or null where there is none
	 */
	public String getChildValue(Node item, String name) {
		// Only direct children are searched and the first match wins. A matching element nested
		// deeper is not found and gives null.
		for (Node child = item.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (name.equals(child.getNodeName()))
				return child.getTextContent();
		}
		return null;
	}
}
