/*
 * Declares the WaterImagePosition property, a single digit with 9 as the default.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.framework.utility.ObjectUtil;

public class WaterImagePosition extends AbstractProperty {
	public static final String ID = "WaterImagePosition";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.Property.WaterImagePosition}";
	}

	@Override
	public boolean validate(String value) {
		// Only the one-character strings 1 through 9 pass, so forms such as 09 or 10 are rejected.
		return ObjectUtil.in(value, "1", "2", "3", "4", "5", "6", "7", "8", "9");
	}

	@Override
	public String defaultValue() {
		return "9";
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public int getUseType() {
		return 3;
	}

}
