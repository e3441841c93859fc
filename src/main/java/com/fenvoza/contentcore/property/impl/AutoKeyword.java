/*
 * Defines the catalog property that switches automatic keyword extraction, with its Y/N check, its
 * default and a reader over stored ConfigProps text.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 栏目属性：是否自动提取内容的关键词，"Y"/"N"，默认"N"
 */
public class AutoKeyword extends AbstractProperty {
	public static final String ID = "AutoKeyword";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.AutoKeyword}";
	}

	@Override
	public boolean validate(String value) {
		return ObjectUtil.in(value, "Y", "N");
	}

	@Override
	public String defaultValue() {
		return "N";
	}

	/**
	 * An empty stored value falls back to the default.
	 */
	public static String getValue(String props) {
		String value = PropertyUtil.getValue(props, ID);
		// Text "{}", or text without the key, gives "N".
		return StringUtil.isEmpty(value) ? "N" : value;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public int getUseType() {
		// Use type 2 is the catalog bit, and the null content type makes the property apply to
		// every content type.
		return 2;
	}
}
