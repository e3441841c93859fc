/* Stand-in for the host platform: framework XML (XMLDocument). */
package com.fenvoza.framework.xml;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML document on the JDK's DOM.
 */
public class XMLDocument {
	private final Document document;

	public XMLDocument() {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	XMLDocument(Document document) {
		this.document = document;
	}

	public XMLElement createRoot(String name) {
		return new XMLElement(document.appendChild(document.createElement(name)));
	}

	public XMLElement getRoot() {
		return document.getDocumentElement() == null ? null : new XMLElement(document.getDocumentElement());
	}

	/** The document as UTF-8 XML text with its declaration, indented. */
	public String asXML() {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(document), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return asXML();
	}
}
