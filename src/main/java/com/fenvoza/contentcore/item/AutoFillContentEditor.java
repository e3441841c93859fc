/*
 * User preference controlling automatic filling of the content author, stored as Y or N with Y as
 * the default. validate accepts only those exact uppercase strings, while getValue interprets a
 * stored value through YesOrNo.isYes.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.platform.AbstractUserPreferences;
import com.fenvoza.platform.code.YesOrNo;

/**
 * 代码JAVA实现部分
 */
public class AutoFillContentEditor extends AbstractUserPreferences {
	public static final String ID = "AutoFillContentEditor";

	/**
	 * 返回当前扩展项的ID
	 */
	public String getExtendItemID() {
		return ID;
	}

	/**
	 * 返回当前扩展项的名称
	 */
	public String getExtendItemName() {
		return "@{Contentcore.AutoFillContentAuthor}";
	}

	public static boolean getValue(String value) {
		return YesOrNo.isYes(value);
	}

	public boolean validate(String value) {
		if("Y".equals(value) || "N".equals(value)){
			return true;
		}
		return false;
	}

	public String defaultValue() {
		return "Y";
	}
}
