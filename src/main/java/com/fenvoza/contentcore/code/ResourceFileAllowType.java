/*
 * Declares the code table of attachment extensions accepted on upload. Its fixed items cover
 * office documents, PDF, text, Flash and archives, and getString joins the table's cached keys
 * into one string.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedCodeType;
import com.fenvoza.platform.util.CodeCache;

/**
 * 附件资源允许上传的文件扩展名（小写，不带点）。可以在码表中添加新的扩展名。
 */
public class ResourceFileAllowType extends FixedCodeType {
	public static final String CodeType = "ResourceFileAllowType";

	public ResourceFileAllowType() {
		super(CodeType, "@{Contentcore.ResourceFileAllowType}", true, false);
		addFixedItem("doc", "doc", null);
		addFixedItem("docx", "docx", null);
		addFixedItem("xls", "xls", null);
		addFixedItem("xlsx", "xlsx", null);
		addFixedItem("ppt", "ppt", null);
		addFixedItem("pptx", "pptx", null);
		addFixedItem("pdf", "pdf", null);
		addFixedItem("txt", "txt", null);
		addFixedItem("swf", "swf", null);
		addFixedItem("zip", "zip", null);
		addFixedItem("rar", "rar", null);
	}

	/**
	 * 所有允许的扩展名，逗号分隔，如"doc,docx"
	 */
	public static String getString() {
		// The result comes from the cached table, so with only the eleven seeds it lists those
		// eleven codes.
		return StringUtil.join(CodeCache.getMapx(CodeType).keySet());
	}
}
