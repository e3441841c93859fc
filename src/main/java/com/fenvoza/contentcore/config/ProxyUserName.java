/*
 * Holds the proxy server user name as a short text setting.
 */
package com.fenvoza.contentcore.config;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedConfigItem;

/**
 * 代理服务器用户名
 */
public class ProxyUserName extends FixedConfigItem {
	/** 固定配置项的ID */
	public static final String ID = "Content.ProxyUserName";

	public ProxyUserName() {
		super(ID, "ShortText", "Text", "@{Contentcore.ProxyUserName}", "com.fenvoza.contentcore");
	}

	/**
	 * 获取固定配置项的值，未配置时为空
	 */
	public static String getValue() {
		String value = Config.getValue(ID);
		// An unset name reads as the empty string rather than null, matching the other proxy
		// settings.
		return StringUtil.isEmpty(value) ? "" : value;
	}
}
