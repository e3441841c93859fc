/*
 * Publish platform for PC output. The site's URL serves as its publish address, and the static
 * file suffix comes from the site's StaticFileType property. It requires both list and detail
 * templates, asks for link checking in files, and reports order 1.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.AbstractPublishPlatform;
import com.fenvoza.contentcore.property.impl.StaticFileType;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCSite;

/**
 * @Description 发布平台-PC
 */
public class PCPublishPlatform extends AbstractPublishPlatform {
    public static final String ID = "pc";

    public String getConfigURL() {
        return "contentcore/pcPublishPlatform.zhtml";
    }

    @Override
    public String getIcon() {
        return "icons/icon012a1.png";
    }

    @Override
    public String getExtendItemID() {
        return ID;
    }

    @Override
    public String getExtendItemName() {
        return "PC";
    }

    /**
     * Returns null when the site ID does not resolve to a site.
     */
    public String getSitePublishUrl(long siteID) {
        ZCSite site = SiteUtil.getDAO(siteID);
        if (!ObjectUtil.empty(site)) {
            return site.getURL();
        } else {
            return null;
        }
    }

    @Override
    public String getStaticFileType(long siteID) {
        ZCSite site = SiteUtil.getDAO(siteID);
        if (site == null) {
            return ".shtml";
        }
        String suffix = StaticFileType.getValue(site.getConfigProps());
        if (StringUtil.isNotEmpty(suffix)) {
            return suffix;
        } else {
            return ".shtml";
        }
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public boolean isNeedCheckLinkInFiles() {
        return true;
    }

    @Override
    public boolean isDetailTemplateMandatory() {
        return true;
    }

    @Override
    public boolean isListTemplateMandatory() {
        return true;
    }
}
