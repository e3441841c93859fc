/*
 * Supplies the catalog Delete privilege item through ICatalogPrivItem: its fixed ID, its @{...}
 * name string, a null content type and isContentPriv false.
 */
package com.fenvoza.contentcore.privilege.catalog;

import com.fenvoza.contentcore.ICatalogPrivItem;

public class CatalogDeletePriv implements ICatalogPrivItem {
	public static final String ID = "com.fenvoza.cms.Catalog.Delete";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Common.Delete}";
	}

	public String getContentType() {
		return null;
	}

	public boolean isContentPriv() {
		return false;
	}

}
