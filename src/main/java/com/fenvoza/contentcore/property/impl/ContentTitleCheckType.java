/*
 * Defines the site property that sets how widely duplicate content titles are checked. It
 * validates against three values and supplies a default, a reader, and two tests on a value
 * already read.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 站点属性：内容标题重复检查的范围，None 不检查，Catalog 同一栏目内，Site 整个站点（默认）
 */
public class ContentTitleCheckType extends AbstractProperty {
	public static final String ID = "ContentTitleCheckType";
	public static final String NoCheck = "None";
	public static final String CatalogCheck = "Catalog";
	public static final String SiteCheck = "Site";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.ContentTitleCheckType}";
	}

	@Override
	public boolean validate(String value) {
		return ObjectUtil.in(value, NoCheck, CatalogCheck, SiteCheck);
	}

	@Override
	public String defaultValue() {
		return SiteCheck;
	}

	/**
	 * An empty stored value falls back to the site-wide check.
	 */
	public static String getValue(String props) {
		String value = PropertyUtil.getValue(props, ID);
		// Empty falls back to "Site", the widest scope, which matches defaultValue.
		return StringUtil.isEmpty(value) ? SiteCheck : value;
	}

	/**
	 * Both tests compare exactly, so a null type answers false to each, and there is no separate
	 * test for the site scope.
	 */
	public static boolean isNoCheck(String type) {
		return NoCheck.equals(type);
	}

	public static boolean isCatalogCheck(String type) {
		return CatalogCheck.equals(type);
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public int getUseType() {
		return 1;
	}
}
