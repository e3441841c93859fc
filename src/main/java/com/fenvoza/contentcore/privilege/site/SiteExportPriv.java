/*
 * Registers the site export privilege under a fixed ID, with its display name taken from a
 * localisation key.
 */
package com.fenvoza.contentcore.privilege.site;

import com.fenvoza.contentcore.ISitePrivItem;

/**
 * 站点导出：导出站点和站点模板包
 */
public class SiteExportPriv implements ISitePrivItem {
	public static final String ID = "com.fenvoza.cms.Site.Export";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.Export}";
	}

}
