/*
 * Registers the site edit privilege under a fixed ID, named with the shared edit label.
 */
package com.fenvoza.contentcore.privilege.site;

import com.fenvoza.contentcore.ISitePrivItem;

/**
 * 站点编辑：修改站点、排序站点和检查链接
 */
public class SiteEditPriv implements ISitePrivItem {
	public static final String ID = "com.fenvoza.cms.Site.Edit";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Common.Edit}";
	}

}
