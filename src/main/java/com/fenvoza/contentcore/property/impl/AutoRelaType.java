/*
 * Defines the catalog property that chooses where related content is searched: this catalog, its
 * parent, or the whole site. It also supplies a check, a default and a ConfigProps reader.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 栏目属性：自动相关内容的查找范围，Catalog 本栏目（默认），Parent 上级栏目，Site 整个站点
 */
public class AutoRelaType extends AbstractProperty {
	public static final String ID = "AutoRelaType";
	/**
	 * These constants are the only values validate accepts; Catalog also serves as the default and
	 * as the empty-value fallback.
	 */
	public static final String Catalog = "Catalog";
	public static final String Parent = "Parent";
	public static final String Site = "Site";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.AutoRelaType}";
	}

	@Override
	public boolean validate(String value) {
		return ObjectUtil.in(value, Catalog, Parent, Site);
	}

	@Override
	public String defaultValue() {
		return Catalog;
	}

	/**
	 * An empty stored value falls back to the default.
	 */
	public static String getValue(String props) {
		String value = PropertyUtil.getValue(props, ID);
		// A stored "Parent" is returned as is, while an absent key gives "Catalog".
		return StringUtil.isEmpty(value) ? Catalog : value;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public int getUseType() {
		return 2;
	}
}
