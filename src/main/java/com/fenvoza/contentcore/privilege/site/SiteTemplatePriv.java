/*
 * Registers the site template privilege under a fixed ID, with its display name taken from a
 * localisation key.
 */
package com.fenvoza.contentcore.privilege.site;

import com.fenvoza.contentcore.ISitePrivItem;

/**
 * 站点模板：在模板管理中列出站点的模板
 */
public class SiteTemplatePriv implements ISitePrivItem {
	public static final String ID = "com.fenvoza.cms.Site.Template";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.Template}";
	}

}
