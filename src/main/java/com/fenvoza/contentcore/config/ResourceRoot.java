/*
 * Resolves the resource root directory. A non-empty App.ResourceRoot setting is returned exactly
 * as stored. Otherwise the stored Content.ResourceRoot value is used, or, if that is absent, a
 * wwwroot folder beside the application's real path. In both of those cases the path is made to
 * end in "/" and the slashed value is written back to the config.
 */
package com.fenvoza.contentcore.config;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedConfigItem;

import java.io.File;

/**
 * 资源根目录
 */
public class ResourceRoot extends FixedConfigItem {
	/** 固定配置项的ID */
	public static final String ID = "Content.ResourceRoot";

	public ResourceRoot() {
		super(ID, "ShortText", "Text", "@{Contentcore.AllocationDirectory}", "com.fenvoza.contentcore");
	}

	/**
	 * 获取固定配置项的值
	 */
	public static String getValue() {
		if(StringUtil.isNotEmpty(Config.getValue("App.ResourceRoot"))){
			return Config.getValue("App.ResourceRoot");
		}
		String path = Config.getValue(ID);
		if (path == null) {
			path = Config.getContextRealPath();
			// The default is a sibling of the context directory: a context path of /srv/app gives
			// /srv/wwwroot, which then becomes /srv/wwwroot/.
			path = new File(path).getParentFile().getAbsolutePath() + "/wwwroot";
			path = FileUtil.normalizePath(path);
			if(!path.endsWith("/")){
				path+="/";
				Config.setValue(ID, path);
			}
		} else {
			path = replacePathHolder(path);
		}
		if(!path.endsWith("/")){
			path+="/";
			Config.setValue(ID, path);
		}
		return path;
	}
}
