/*
 * Registers the site extend-config privilege under a fixed ID; it shares its display-name key with
 * the catalog extend-config privilege.
 */
package com.fenvoza.contentcore.privilege.site;

import com.fenvoza.contentcore.ISitePrivItem;

/**
 * 站点扩展配置：扩展属性、默认模板及其应用到栏目
 */
public class SiteExtendAdminPriv implements ISitePrivItem {
	public static final String ID = "com.fenvoza.cms.Site.ExtendAdmin";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.ExtendConfig}";
	}

}
