/* Stand-in for the host platform: platform configuration items (FixedConfigItem). */
package com.fenvoza.platform;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.extend.IExtendItem;

/**
 * A configuration item that a plug-in defines in Java; its value lives in Config under its ID.
 */
public class FixedConfigItem implements IExtendItem {
	/** The place holder of the web root in path values. */
	private static final String ContextRealPathHolder = "%{ContextRealPath}";

	protected final String ID;
	protected final String DataType;
	protected final String ControlType;
	protected final String Name;
	protected final String PluginID;

	public FixedConfigItem(String id, String dataType, String controlType, String name, String pluginID) {
		ID = id;
		DataType = dataType;
		ControlType = controlType;
		Name = name;
		PluginID = pluginID;
	}

	/** Replaces the place holder %{ContextRealPath} by Config.getContextRealPath(). */
	public static String replacePathHolder(String path) {
		return path.replace(ContextRealPathHolder, Config.getContextRealPath());
	}

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return Name;
	}
}
