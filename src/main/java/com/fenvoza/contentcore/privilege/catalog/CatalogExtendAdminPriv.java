/*
 * Registers the catalog extend-config privilege under a fixed ID with a localised name. It returns
 * no content type and is not a content privilege.
 */
package com.fenvoza.contentcore.privilege.catalog;

import com.fenvoza.contentcore.ICatalogPrivItem;

/**
 * 栏目扩展配置：保存栏目的扩展属性并应用到下级栏目
 */
public class CatalogExtendAdminPriv implements ICatalogPrivItem {
	public static final String ID = "com.fenvoza.cms.Catalog.ExtendAdmin";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.ExtendConfig}";
	}

	public String getContentType() {
		return null;
	}

	public boolean isContentPriv() {
		return false;
	}

}
