/* Stand-in for the host platform: framework XML (XMLParser). */
package com.fenvoza.framework.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML text into an XMLDocument.
 */
public class XMLParser {
	private final String xml;

	public XMLParser(String xml) {
		this.xml = xml;
	}

	public XMLDocument parse() {
		try {
			return new XMLDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalArgumentException("Invalid XML: " + e.getMessage(), e);
		}
	}
}
