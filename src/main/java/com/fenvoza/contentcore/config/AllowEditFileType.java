/*
 * Holds the configured list of extensions the template editor may edit online, with a web-file
 * default when unset, and tests one extension against that list.
 */
package com.fenvoza.contentcore.config;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedConfigItem;

/**
 * 模板编辑器可以在线编辑的文件扩展名，逗号分隔
 */
public class AllowEditFileType extends FixedConfigItem {
	/** 固定配置项的ID */
	public static final String ID = "Content.AllowEditFileType";

	public AllowEditFileType() {
		super(ID, "ShortText", "Text", "@{Contentcore.AllowEditFileType}", "com.fenvoza.contentcore");
	}

	/**
	 * 获取固定配置项的值，未配置时为网页、样式、脚本和文本文件
	 */
	public static String getValue() {
		String value = Config.getValue(ID);
		return StringUtil.isEmpty(value) ? "html,htm,shtml,css,js,txt,xml" : value;
	}

	/**
	 * Whole-entry, case-insensitive match of the extension (without the dot) against the list.
	 */
	public static boolean isAllow(String ext) {
		if (StringUtil.isEmpty(ext)) {
			return false;
		}
		// Wrapping both sides in commas forces whole-entry matches: the value "html, css" becomes
		// ",html,css,", which holds ",css," for ext "CSS" but not ",cs," for "cs"; an ext given
		// with its dot never matches.
		return ("," + getValue().replace(" ", "").toLowerCase() + ",").contains("," + ext.toLowerCase() + ",");
	}
}
