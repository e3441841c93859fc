/*
 * Defines the fixed, two-value code table for how a site is published, registering the staticize
 * and interface codes with their label keys in the constructor. The static checks compare a raw
 * code by exact, case-sensitive equality, so null or any other casing returns false.
 */
package com.fenvoza.contentcore.config;

import com.fenvoza.platform.FixedCodeType;

/**
 * 固定码表
 * 不允许通过页面修改和自行添加的码表成为固定码表
 * 
 *
 */
public class SitePublishMode extends FixedCodeType {
	/**
	 * 当前码表的唯一标识
	 */
	public static final String ID = "SitePublishMode";
	public static final String SiteStaticize = "sitestaticize";
	public static final String SiteInterface = "siteinterface";

	/**
	 * 把所有码值加到构造函数中，供系统使用。
	 */
	public SitePublishMode() {
		super(ID, "@{Contentcore.SitePublishMode}", false, false);

		addFixedItem(SiteStaticize, "@{Contentcore.SiteStaticize}", null);
		addFixedItem(SiteInterface, "@{Contentcore.SiteInterface}", null);
	}
	 public static boolean isSiteStaticize(String s) {
		return SiteStaticize.equals(s);
	 }
	 public static boolean isSiteInterface(String s) {
		return SiteInterface.equals(s);
	 }
}
