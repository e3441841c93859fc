/*
 * Declares a Y/N content property with N as the default; the static getValue reads its entry from
 * a property string through PropertyUtil and turns it into a boolean with YesOrNo.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.platform.code.YesOrNo;

public class IndexEnable extends AbstractProperty {
	public static final String ID = "IndexEnable";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public boolean validate(String value) {
		// Only the exact strings Y and N pass.
		return ObjectUtil.in(value, "Y", "N");
	}

	@Override
	public String defaultValue() {
		return "N";
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.IndexEnable}";
	}

	public static boolean getValue(String props) {
		return YesOrNo.isYes(PropertyUtil.getValue(props, ID));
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
