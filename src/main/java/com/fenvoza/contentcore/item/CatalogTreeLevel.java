/*
 * Stores a user preference for the catalog tree level: only positive integers are accepted, and
 * the default is 2.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.framework.User;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.platform.AbstractUserPreferences;

public class CatalogTreeLevel extends AbstractUserPreferences {

	public static final String ID = "CatalogTreeLevel";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.UserPreference.CatalogTreeLevel}";
	}

	/**
	 * Returns the stored value only for a logged-in user who has one set. Otherwise it returns 2,
	 * the same as defaultValue.
	 */
	public static int getValue() {
		Object v = User.getValue(ID);
		if (User.isLogin() && ObjectUtil.notEmpty(v)) {
			return Integer.valueOf(v + "");
		}
		return 2;
	}

	public boolean validate(String value) {
		if (NumberUtil.isInt(value) && Integer.valueOf(value) > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String defaultValue() {
		return "2";
	}

}
