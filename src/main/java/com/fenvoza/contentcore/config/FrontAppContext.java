/*
 * Holds the configured front-end address that dynamic page URLs are built on, defaulting to this
 * application's context path.
 */
package com.fenvoza.contentcore.config;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedConfigItem;

/**
 * 前台应用的访问地址，动态页面的地址以它为前缀，如 FrontAppContext + "catalog/show?ID=1"
 */
public class FrontAppContext extends FixedConfigItem {
	/** 固定配置项的ID */
	public static final String ID = "Content.FrontAppContext";

	public FrontAppContext() {
		super(ID, "ShortText", "Text", "@{Contentcore.FrontAppContext}", "com.fenvoza.contentcore");
	}

	/**
	 * 获取固定配置项的值，未配置时为本应用的上下文路径（前台与后台同一应用）。结果总以"/"结尾。
	 */
	public static String getValue() {
		String value = Config.getValue(ID);
		if (StringUtil.isEmpty(value)) {
			value = Config.getContextPath();
		}
		// The slash lets callers append a relative path directly: "/cms" becomes "/cms/", while
		// "/cms/" is kept as is.
		return value.endsWith("/") ? value : value + "/";
	}
}
