/*
 * User preference that accepts only Y or N and defaults to Y. The static getValue turns a stored
 * string into a boolean through YesOrNo.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.platform.AbstractUserPreferences;
import com.fenvoza.platform.code.YesOrNo;

/**
 * @Description 栏目复制默认内容映射
 */
public class CopyDefaultMapping extends AbstractUserPreferences {
    public static final String ID = "CopyDefaultMapping";

    @Override
    public String getExtendItemID() {
        return ID;
    }

    @Override
    public String getExtendItemName() {
        return "@{Contentcore.CopyDefaultMapping}";
    }

    public static boolean getValue(String value) {
        return YesOrNo.isYes(value);
    }
    @Override
    public boolean validate(String value) {
        // The check is exact and case-sensitive, so null, lowercase y and any other text fail
        // validation.
        if (!"Y".equals(value) && !"N".equals(value)) {
            return false;
        }
        return true;
    }

    @Override
    public String defaultValue() {
        return "Y";
    }
}
