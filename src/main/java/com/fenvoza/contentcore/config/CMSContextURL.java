/*
 * Holds the configured address of the back-office application, falling back to this application's
 * context path when the setting is empty.
 */
package com.fenvoza.contentcore.config;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedConfigItem;

/**
 * 后台管理应用的访问地址
 */
public class CMSContextURL extends FixedConfigItem {
	/** 固定配置项的ID */
	public static final String ID = "Content.CMSContextURL";

	public CMSContextURL() {
		super(ID, "ShortText", "Text", "@{Contentcore.CMSContextURL}", "com.fenvoza.contentcore");
	}

	/**
	 * 获取固定配置项的值，未配置时为本应用的上下文路径
	 */
	public static String getValue() {
		String value = Config.getValue(ID);
		// Unlike FrontAppContext, no trailing slash is added to either branch.
		return StringUtil.isEmpty(value) ? Config.getContextPath() : value;
	}
}
