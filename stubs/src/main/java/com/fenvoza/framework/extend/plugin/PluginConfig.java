/* Stand-in for the host platform: framework plug-ins (PluginConfig). */
package com.fenvoza.framework.extend.plugin;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.ExtendActionConfig;
import com.fenvoza.framework.extend.ExtendItemConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One registration file (plugins/&lt;pluginID&gt;.plugin), plain XML:
 *
 * <pre>
 * &lt;plugin&gt;
 *   &lt;id&gt;..&lt;/id&gt; &lt;name&gt;..&lt;/name&gt; &lt;class&gt;(an AbstractPlugin, optional)&lt;/class&gt;
 *   &lt;files&gt;&lt;file&gt;UI/..&lt;/file&gt;&lt;file&gt;[D]UI/dir/&lt;/file&gt;&lt;/files&gt;
 *   &lt;extendService id=".." class=".."/&gt;             id defaults to class
 *   &lt;extendItem id=".." class=".." service="(service ID or class)"/&gt;
 *   &lt;extendPoint id=".." class=".."/&gt;
 *   &lt;extendAction id=".." class=".." point="(point ID or class)"/&gt;
 *   &lt;cache class=".."/&gt;                                a CacheDataProvider
 *   &lt;ui class=".."/&gt;                                   a UI class the host may call
 * &lt;/plugin&gt;
 * </pre>
 *
 * An item's or action's id defaults to its class.
 */
public class PluginConfig {
	private final String id;
	private final String name;
	private final String className;
	private final List<String> pluginFiles = new ArrayList<>();
	private final Mapx<String, String> extendServices = new Mapx<>();
	private final Mapx<String, ExtendItemConfig> extendItems = new Mapx<>();
	private final Mapx<String, String> extendPoints = new Mapx<>();
	private final Mapx<String, ExtendActionConfig> extendActions = new Mapx<>();
	private final List<String> cacheClasses = new ArrayList<>();
	private final List<String> uiClasses = new ArrayList<>();

	public PluginConfig(InputStream in) throws IOException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (SAXException | ParserConfigurationException e) {
			throw new IOException("Bad registration file: " + e.getMessage(), e);
		}
		id = text(root, "id");
		name = text(root, "name");
		className = text(root, "class");
		for (Element e : elements(root, "file")) {
			pluginFiles.add(e.getTextContent().trim());
		}
		for (Element e : elements(root, "extendService")) {
			extendServices.put(attr(e, "id", e.getAttribute("class")), e.getAttribute("class"));
		}
		for (Element e : elements(root, "extendItem")) {
			String itemID = attr(e, "id", e.getAttribute("class"));
			extendItems.put(itemID, new ExtendItemConfig(itemID, e.getAttribute("class"), e.getAttribute("service")));
		}
		for (Element e : elements(root, "extendPoint")) {
			extendPoints.put(e.getAttribute("id"), e.getAttribute("class"));
		}
		for (Element e : elements(root, "extendAction")) {
			String actionID = attr(e, "id", e.getAttribute("class"));
			extendActions.put(actionID, new ExtendActionConfig(actionID, e.getAttribute("class"), attr(e, "point", null)));
		}
		for (Element e : elements(root, "cache")) {
			cacheClasses.add(e.getAttribute("class"));
		}
		for (Element e : elements(root, "ui")) {
			uiClasses.add(e.getAttribute("class"));
		}
	}

	private static List<Element> elements(Element root, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nl = root.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) {
			list.add((Element) nl.item(i));
		}
		return list;
	}

	/** Text of the first direct child element with the tag, or null. */
	private static String text(Element root, String tag) {
		for (Element e : elements(root, tag)) {
			if (e.getParentNode() == root) {
				return e.getTextContent().trim();
			}
		}
		return null;
	}

	private static String attr(Element e, String name, String def) {
		String v = e.getAttribute(name);
		return v.isEmpty() ? def : v;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The plug-in class (an AbstractPlugin), or null. */
	public String getClassName() {
		return className;
	}

	/** Files and folders ("[D]" before a folder) that the plug-in brings. */
	public List<String> getPluginFiles() {
		return pluginFiles;
	}

	/** Service ID -> service class. */
	public Mapx<String, String> getExtendServices() {
		return extendServices;
	}

	/** Item ID -> item. */
	public Mapx<String, ExtendItemConfig> getExtendItems() {
		return extendItems;
	}

	/** Extension point ID -> point class. */
	public Mapx<String, String> getExtendPoints() {
		return extendPoints;
	}

	/** Action ID -> action. */
	public Mapx<String, ExtendActionConfig> getExtendActions() {
		return extendActions;
	}

	public List<String> getCacheClasses() {
		return cacheClasses;
	}

	public List<String> getUIClasses() {
		return uiClasses;
	}
}
