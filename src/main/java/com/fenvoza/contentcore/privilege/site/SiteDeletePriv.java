/*
 * Registers the site delete privilege under a fixed ID, named with the shared delete label from
 * the Common bundle.
 */
package com.fenvoza.contentcore.privilege.site;

import com.fenvoza.contentcore.ISitePrivItem;

/**
 * 站点删除
 */
public class SiteDeletePriv implements ISitePrivItem {
	public static final String ID = "com.fenvoza.cms.Site.Delete";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Common.Delete}";
	}

}
