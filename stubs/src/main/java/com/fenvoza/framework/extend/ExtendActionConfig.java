/* Stand-in for the host platform: framework extensions (ExtendActionConfig). */
package com.fenvoza.framework.extend;

import com.fenvoza.framework.extend.plugin.PluginConfig;
import com.fenvoza.framework.extend.plugin.PluginManager;

/**
 * An extendAction of a registration file: the action's ID, its class and the extension point (ID or class name) it serves.
 */
public class ExtendActionConfig {
	private final String id;
	private final String className;
	private final String point;
	private IExtendAction instance;

	public ExtendActionConfig(String id, String className, String point) {
		this.id = id;
		this.className = className;
		this.point = point;
	}

	public String getID() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	/** The ID of the point; a point named by class gives the ID its extendPoint declaration gives. */
	public String getExtendPointID() {
		for (PluginConfig pc : PluginManager.getInstance().getAllPluginConfig()) {
			for (var e : pc.getExtendPoints().entrySet()) {
				if (e.getValue().equals(point)) {
					return e.getKey();
				}
			}
		}
		return point;
	}

	/** The action, created once and shared by every caller. */
	public synchronized IExtendAction getInstance() {
		if (instance == null) {
			instance = (IExtendAction) PluginManager.newInstance(className);
		}
		return instance;
	}
}
