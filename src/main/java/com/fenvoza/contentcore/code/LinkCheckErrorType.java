/*
 * Enumerates the error kinds reported by link checking as string keys with localisation labels:
 * missing outer or inner links, content without a generated file, a missing directory, and
 * template problems.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.platform.FixedCodeType;

/**
 * 链接检查错误类型
 */
public class LinkCheckErrorType extends FixedCodeType {
	public static final String ID = "LinkCheckErrorType";
	public static final String OUTER_MISS = "OuterMiss";
	public static final String INNER_MISS = "InnerMiss";
	public static final String CONTENT_NOFILE = "ContentNoFile";
	public static final String DIR_MISS = "DirMiss";
	/**
	 * The three template keys separate a template that is not set, one that is missing, and one
	 * that fails, and each has its own label.
	 */
	public static final String TEMPLATE_NOTSET = "TemplateNotSet";
	public static final String TEMPLATE_MISS = "TemplateMiss";
	public static final String TEMPLATE_ERROR = "TemplateError";
	
	public LinkCheckErrorType() {
		super(ID, "@{Contentcore.LinkCheck.ErrorType}", false, false);
		addFixedItem(OUTER_MISS, "@{Contentcore.LinkCheck.OuterInvalid}", null);
		addFixedItem(INNER_MISS, "@{Contentcore.LinkCheck.InnerInvalid}", null);
		addFixedItem(CONTENT_NOFILE, "@{Contentcore.LinkCheck.ContentNotGenerated}", null);
		addFixedItem(DIR_MISS, "@{Contentcore.LinkCheck.DirMiss}", null);
		addFixedItem(TEMPLATE_NOTSET, "@{Contentcore.LinkCheck.TemplateNotSet}", null);
		addFixedItem(TEMPLATE_MISS, "@{Contentcore.LinkCheck.TemplateMiss}", null);
		addFixedItem(TEMPLATE_ERROR, "@{Contentcore.LinkCheck.TemplateError}", null);
	}
}
