/*
 * User preference that accepts only Y or N and defaults to Y. The static getValue converts a
 * stored string to a boolean through YesOrNo.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.platform.AbstractUserPreferences;
import com.fenvoza.platform.code.YesOrNo;

/**
 * @Description 文章列表是否显示图片名称 <br />
 */
public class ShowImageName extends AbstractUserPreferences {
    public static final String ID = "ShowImageName";

    @Override
    public String getExtendItemID() {
        return ID;
    }

    @Override
    public String getExtendItemName() {
        return "@{Article.ShowImageName}";
    }

    public static boolean getValue(String value) {
        return YesOrNo.isYes(value);
    }
    @Override
    public boolean validate(String value) {
        // The check is exact and case-sensitive, so null and lowercase values fail validation.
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
