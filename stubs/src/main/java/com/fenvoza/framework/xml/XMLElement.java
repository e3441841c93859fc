/* Stand-in for the host platform: framework XML (XMLElement). */
package com.fenvoza.framework.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Element of an XMLDocument.
 */
public class XMLElement {
	private final Element element;

	XMLElement(Node element) {
		this.element = (Element) element;
	}

	public XMLElement addElement(String name) {
		return new XMLElement(element.appendChild(element.getOwnerDocument().createElement(name)));
	}

	public void addAttribute(String name, String value) {
		element.setAttribute(name, value == null ? "" : value);
	}

	/** The attribute's value, null when the element has no such attribute. */
	public String attributeValue(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public void addText(String text) {
		element.appendChild(element.getOwnerDocument().createTextNode(text == null ? "" : text));
	}

	public void setText(String text) {
		element.setTextContent(text);
	}

	public String getText() {
		return element.getTextContent();
	}

	public String getQName() {
		return element.getTagName();
	}

	/** The first child element of that name, or null. */
	public XMLElement element(String name) {
		List<XMLElement> list = elements(name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The child elements of that name, in order. */
	public List<XMLElement> elements(String name) {
		List<XMLElement> list = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(n.getNodeName()))) {
				list.add(new XMLElement(n));
			}
		}
		return list;
	}

	public List<XMLElement> elements() {
		return elements(null);
	}
}
