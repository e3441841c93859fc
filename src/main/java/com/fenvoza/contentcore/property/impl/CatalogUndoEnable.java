/*
 * Defines the site property that decides whether catalog adds and deletes can be undone, with a
 * Y/N check, a default and a boolean reader.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.platform.code.YesOrNo;

/**
 * 站点属性：栏目的添加和删除是否可以撤销，"Y"/"N"，默认"N"
 */
public class CatalogUndoEnable extends AbstractProperty {
	public static final String ID = "CatalogUndoEnable";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.CatalogUndoEnable}";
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
	 * True only when the stored value is "Y", so an absent key reads as false.
	 */
	public static boolean getValue(String props) {
		// Unlike the string readers of the other properties, this returns a boolean rather than
		// the stored text.
		return YesOrNo.isYes(PropertyUtil.getValue(props, ID));
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public int getUseType() {
		// Use type 1 makes this a site property only.
		return 1;
	}
}
