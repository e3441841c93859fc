/* Stand-in for the host platform: framework extensions (ExtendManager). */
package com.fenvoza.framework.extend;

import com.fenvoza.framework.extend.plugin.PluginConfig;
import com.fenvoza.framework.extend.plugin.PluginManager;
import com.fenvoza.framework.utility.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the actions registered against an extension point.
 */
public class ExtendManager {

	/**
	 * Runs every usable action of the point, in registration order, and returns their results (null for actions that
	 * give none). An action that throws ExtendException is logged and left out.
	 */
	public static Object[] invoke(String extendPointID, Object... args) {
		List<Object> results = new ArrayList<>();
		for (PluginConfig pc : PluginManager.getInstance().getAllPluginConfig()) {
			for (ExtendActionConfig ac : pc.getExtendActions().values()) {
				if (!extendPointID.equals(ac.getExtendPointID())) {
					continue;
				}
				IExtendAction action = ac.getInstance();
				if (!action.isUsable()) {
					continue;
				}
				try {
					results.add(action.execute(args));
				} catch (ExtendException e) {
					LogUtil.error("Extend action " + ac.getID() + " of " + extendPointID + " failed: " + e.getMessage());
				}
			}
		}
		return results.toArray();
	}
}
