/*
 * Declares the code table of video extensions accepted on upload, seeded with ten fixed items,
 * including the paired spellings mpg and mpeg, and rm and rmvb.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedCodeType;
import com.fenvoza.platform.util.CodeCache;

/**
 * 视频资源允许上传的文件扩展名（小写，不带点）。可以在码表中添加新的扩展名。
 */
public class ResourceVideoAllowType extends FixedCodeType {
	public static final String CodeType = "ResourceVideoAllowType";

	public ResourceVideoAllowType() {
		super(CodeType, "@{Contentcore.ResourceVideoAllowType}", true, false);
		addFixedItem("mp4", "mp4", null);
		addFixedItem("flv", "flv", null);
		addFixedItem("avi", "avi", null);
		addFixedItem("wmv", "wmv", null);
		addFixedItem("mkv", "mkv", null);
		addFixedItem("rm", "rm", null);
		addFixedItem("rmvb", "rmvb", null);
		addFixedItem("mpg", "mpg", null);
		addFixedItem("mpeg", "mpeg", null);
		addFixedItem("mov", "mov", null);
	}

	/**
	 * 所有允许的扩展名，逗号分隔，如"mp4,flv"
	 */
	public static String getString() {
		// Reads keys from the code cache rather than from the fixed items, so the list follows the
		// cached table and not only the ten seeds.
		return StringUtil.join(CodeCache.getMapx(CodeType).keySet());
	}
}
