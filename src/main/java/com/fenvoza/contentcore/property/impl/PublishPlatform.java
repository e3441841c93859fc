/*
 * Declares the property naming a publish platform, with pc as the default; validate rejects empty
 * text.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.StringUtil;

public class PublishPlatform extends AbstractProperty {
	public static final String ID = "PublishPlatform";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "发布平台";
	}

	@Override
	public boolean validate(String value) {
		return StringUtil.isNotEmpty(value);
	}

	public static String getValue(String props) {
		// An absent or empty entry reads as "pc", the same as defaultValue, so callers get a
		// platform ID rather than empty text.
		String value = PropertyUtil.getValue(props, ID);
		if (StringUtil.isEmpty(value)) {
			return "pc";
		}
		return value;
	}

	@Override
	public String defaultValue() {
		return "pc";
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
