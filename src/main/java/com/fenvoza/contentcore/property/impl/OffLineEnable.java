/*
 * Declares a property with default N whose validate accepts any value; its display name is literal
 * text rather than a @{...} key.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;

public class OffLineEnable extends AbstractProperty {
	public static final String ID = "OffLineEnable";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "是否自动下线";
	}

	@Override
	public boolean validate(String value) {
		return true;
	}

	@Override
	public String defaultValue() {
		return "N";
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
