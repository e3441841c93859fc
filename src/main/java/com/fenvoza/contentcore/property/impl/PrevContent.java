/*
 * Declares a property holding the ID of the previous content as text; validate accepts only text
 * that parses as a long.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.NumberUtil;

public class PrevContent extends AbstractProperty {
	public static final String ID = "PrevContent";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public boolean validate(String value) {
		return NumberUtil.isLong(value);
	}

	@Override
	public String defaultValue() {
		return "";
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.PrevContent}";
	}

	/**
	 * A missing or non-numeric entry, including the empty default, comes back as 0, while a stored
	 * "17" comes back as 17.
	 */
	public static long getValue(String props) {
		String value = PropertyUtil.getValue(props, ID);
		if (NumberUtil.isLong(value)) {
			return Long.parseLong(value);
		}else {
			return 0;
		}
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public int getUseType() {
		return 4;
	}

}
