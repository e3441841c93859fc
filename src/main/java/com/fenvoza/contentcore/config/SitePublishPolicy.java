/*
 * Defines the fixed, two-value code table for site publishing policy, manual or automatic,
 * registering each code with its label key in the constructor. The static checks match a raw code
 * exactly and case-sensitively, and return false for null.
 */
package com.fenvoza.contentcore.config;

import com.fenvoza.platform.FixedCodeType;

/**
 * 固定码表
 * 不允许通过页面修改和自行添加的码表成为固定码表
 *
 */
public class SitePublishPolicy extends FixedCodeType {
	/**
	 * 当前码表的唯一标识
	 */
	public static final String ID = "SitePubishPolicy";
	public static final String SiteManual = "sitemanual";
	public static final String SiteAuto = "siteauto";

	/**
	 * 把所有码值加到构造函数中，供系统使用。
	 */
	public SitePublishPolicy() {
		super(ID, "@{Contentcore.SitePublishPolicy}", false, false);

		addFixedItem(SiteManual, "@{Contentcore.SiteManual}", null);
		addFixedItem(SiteAuto, "@{Contentcore.SiteAuto}", null);
	}

	public static boolean isSiteManual(String s) {
		return SiteManual.equals(s);
	}
	 public static boolean isSiteAuto(String s) {
			return SiteAuto.equals(s);
	 }
}
