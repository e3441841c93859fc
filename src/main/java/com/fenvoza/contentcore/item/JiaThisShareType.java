/*
 * Share type with the ID jiathisshare, a localised display name, and a fixed script path under
 * contentcore/sharetemplate returned by getJsName.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.IShareType;

/**
 * @Description 分享类型
 */
public class JiaThisShareType implements IShareType {
    public static final String ID = "jiathisshare";
    public static final String JSNAME = "contentcore/sharetemplate/jiathisshare.js";

    @Override
    public String getExtendItemID() {
        return ID;
    }

    @Override
    public String getExtendItemName() {
        return "@{Contentcore.JiathisShare}";
    }

    @Override
    public String getJsName() {
        return JSNAME;
    }

}
