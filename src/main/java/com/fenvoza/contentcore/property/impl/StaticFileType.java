/*
 * Declares the property holding the file extension for static pages, defaulting to .shtml;
 * validate rejects empty text.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.StringUtil;

public class StaticFileType extends AbstractProperty {
	public static final String ID = "StaticFileType";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.StaticFileType}";
	}

	@Override
	public boolean validate(String value) {
		return StringUtil.isNotEmpty(value);
	}

	/**
	 * Returns the stored entry as it is. Unlike PublishPlatform.getValue, no default is
	 * substituted here when the entry is empty.
	 */
	public static String getValue(String props) {
		return PropertyUtil.getValue(props, ID);
	}

	@Override
	public String defaultValue() {
		return ".shtml";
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
