/*
 * Registers the site publish privilege under a fixed ID, with its display name taken from a
 * localisation key.
 */
package com.fenvoza.contentcore.privilege.site;

import com.fenvoza.contentcore.ISitePrivItem;

/**
 * 站点发布：发布首页和整站
 */
public class SitePublishPriv implements ISitePrivItem {
	public static final String ID = "com.fenvoza.cms.Site.Publish";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.Publish}";
	}

}
