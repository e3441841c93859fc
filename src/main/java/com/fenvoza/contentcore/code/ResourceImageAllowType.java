/*
 * Declares the code table of image extensions accepted on upload, seeded with five fixed items;
 * jpg and jpeg are separate codes, so both spellings pass.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedCodeType;
import com.fenvoza.platform.util.CodeCache;

/**
 * 图片资源允许上传的文件扩展名（小写，不带点）。可以在码表中添加新的扩展名。
 */
public class ResourceImageAllowType extends FixedCodeType {
	public static final String CodeType = "ResourceImageAllowType";

	public ResourceImageAllowType() {
		super(CodeType, "@{Contentcore.ResourceImageAllowType}", true, false);
		addFixedItem("jpg", "jpg", null);
		addFixedItem("jpeg", "jpeg", null);
		addFixedItem("gif", "gif", null);
		addFixedItem("png", "png", null);
		addFixedItem("bmp", "bmp", null);
	}

	/**
	 * 所有允许的扩展名，逗号分隔，如"jpg,jpeg"
	 */
	public static String getString() {
		// Joins whatever keys the code cache holds for this table.
		return StringUtil.join(CodeCache.getMapx(CodeType).keySet());
	}
}
