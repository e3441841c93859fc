/*
 * Supplies the catalog Clean privilege item through ICatalogPrivItem: its fixed ID, its @{...}
 * name string, a null content type and isContentPriv false.
 */
package com.fenvoza.contentcore.privilege.catalog;

import com.fenvoza.contentcore.ICatalogPrivItem;

public class CatalogCleanPriv implements ICatalogPrivItem {
	public static final String ID = "com.fenvoza.cms.Catalog.Clean";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.Clean}";
	}

	public String getContentType() {
		return null;
	}

	public boolean isContentPriv() {
		return false;
	}

}
