/*
 * User preference that accepts only Y or N and defaults to N. The static getValue converts a
 * stored string to a boolean through YesOrNo.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.platform.AbstractUserPreferences;
import com.fenvoza.platform.code.YesOrNo;

/**
 * @Description 显示副标题和短标题
 */
public class ShowSubTitleAndShortTitle extends AbstractUserPreferences {
    public static final String ID = "ShowSubTitleAndShortTitle";

    @Override
    public String getExtendItemID() {
        return ID;
    }

    @Override
    public String getExtendItemName() {
        return "@{Contentcore.ShowSubTitleAndShortTitle}";
    }

    public static boolean getValue(String value) {
        return YesOrNo.isYes(value);
    }
    @Override
    public boolean validate(String value) {
        // The check is exact and case-sensitive, so null, lowercase values and any other text are
        // rejected.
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
