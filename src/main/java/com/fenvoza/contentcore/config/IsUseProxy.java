/*
 * Holds the Y/N switch for using a proxy when fetching remote files; host, port, user name and
 * password are separate settings.
 */
package com.fenvoza.contentcore.config;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedConfigItem;

/**
 * 下载远程文件时是否使用代理服务器（"Y"/"N"）
 */
public class IsUseProxy extends FixedConfigItem {
	/** 固定配置项的ID */
	public static final String ID = "Content.IsUseProxy";

	public IsUseProxy() {
		super(ID, "ShortText", "Radio", "@{Contentcore.IsUseProxy}", "com.fenvoza.contentcore");
	}

	/**
	 * 获取固定配置项的值，未配置时为"N"（不使用代理）
	 */
	public static String getValue() {
		String value = Config.getValue(ID);
		// Any non-empty stored text is returned unchanged and is not checked against Y or N.
		return StringUtil.isEmpty(value) ? "N" : value;
	}
}
