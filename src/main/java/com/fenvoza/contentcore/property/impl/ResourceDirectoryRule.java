/*
 * Declares the property choosing how published resource folders are split: by year, by year and
 * month, or by year, month and day, using the three pattern strings below. getValue and
 * defaultValue both fall back to the day-level pattern.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 模板发布的时候可以分月和分年
 * 
 */
public class ResourceDirectoryRule extends AbstractProperty {
	public static final String ID = "ResourceDirectoryRule";
	/**
	 * These fields are not final, so reassigning Rule_Year_Month_Day also changes what getValue
	 * and defaultValue return.
	 */
	public static String Rule_Year = "YYYY";
	public static String Rule_Year_Month = "YYYY/MM";
	public static String Rule_Year_Month_Day = "YYYY/MM/DD";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.ResourceDirectoryRule}";
	}

	@Override
	public boolean validate(String value) {
		return StringUtil.isNotEmpty(value);
	}

	public static String getValue(String props) {
		String value = PropertyUtil.getValue(props, ID);
		if (StringUtil.isEmpty(value)) {
			return Rule_Year_Month_Day;
		}
		return value;
	}

	@Override
	public String defaultValue() {
		return Rule_Year_Month_Day;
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
