/*
 * User preference that accepts only Y or N and defaults to N. The static getValue reads the
 * current user's stored value and normalises it.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.framework.User;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.platform.AbstractUserPreferences;
import com.fenvoza.platform.code.YesOrNo;

/**
 * @Description 是否显示隐藏栏目
 */
public class ShowHiddenCatalog extends AbstractUserPreferences {
    public static final String ID = "ShowHiddenCatalog";

    @Override
    public String getExtendItemID() {
        return ID;
    }

    @Override
    public String getExtendItemName() {
        return "@{Contentcore.ShowHiddenCatalog}";
    }

    public static String getValue() {
        Object v = User.getValue("ShowHiddenCatalog");
        // Returns N for a user who is not logged in or has an empty stored value. Otherwise
        // YesOrNo maps the stored value to Y or N; for example, a stored Y gives Y.
        if (User.isLogin() && ObjectUtil.notEmpty(v)) {
            return YesOrNo.isYes(String.valueOf(v)) ? "Y" : "N";
        } else {
            return "N";
        }
    }

    @Override
    public boolean validate(String value) {
        // The check is exact and case-sensitive, so null and lowercase values are rejected.
        if (!"Y".equals(value) && !"N".equals(value)) {
            return false;
        }
        return true;
    }

    @Override
    public String defaultValue() {
        return "N";
    }
}
