/* Stand-in for the host platform: platform configuration (AppDataPath). */
package com.fenvoza.platform.config;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.io.File;

/**
 * The folder of the application's working files, ending with "/": Config "Platform.AppDataPath", default the folder
 * appdata beside the web root (in the data folder).
 */
public class AppDataPath {
	private static final String ID = "Platform.AppDataPath";

	public static String getValue() {
		String path = Config.getValue(ID);
		if (StringUtil.isEmpty(path)) {
			path = new File(Config.getContextRealPath()).getAbsoluteFile().getParent() + "/appdata/";
		}
		path = FileUtil.normalizePath(path);
		return path.endsWith("/") ? path : path + "/";
	}
}
