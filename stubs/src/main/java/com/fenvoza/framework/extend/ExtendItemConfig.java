/* Stand-in for the host platform: framework extensions (ExtendItemConfig). */
package com.fenvoza.framework.extend;

import com.fenvoza.framework.extend.plugin.PluginConfig;
import com.fenvoza.framework.extend.plugin.PluginManager;

/**
 * An extendItem of a registration file: the item's ID, its class and the service (ID or class name) it goes into.
 */
public class ExtendItemConfig {
	private final String id;
	private final String className;
	private final String service;
	private IExtendItem instance;

	public ExtendItemConfig(String id, String className, String service) {
		this.id = id;
		this.className = className;
		this.service = service;
	}

	public String getID() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	/** The ID of the service; a service named by class gives the ID its registration declares. */
	public String getExtendServiceID() {
		for (PluginConfig pc : PluginManager.getInstance().getAllPluginConfig()) {
			for (var e : pc.getExtendServices().entrySet()) {
				if (e.getValue().equals(service)) {
					return e.getKey();
				}
			}
		}
		return service;
	}

	/** The item, created once and shared by every caller. */
	public synchronized IExtendItem getInstance() {
		if (instance == null) {
			instance = (IExtendItem) PluginManager.newInstance(className);
		}
		return instance;
	}
}
