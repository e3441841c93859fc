/*
 * Supplies the catalog content Add privilege item through ICatalogPrivItem: its fixed ID, its
 * @{...} name string, a null content type and isContentPriv true.
 */
package com.fenvoza.contentcore.privilege.catalog;

import com.fenvoza.contentcore.ICatalogPrivItem;

public class ContentAddPriv implements ICatalogPrivItem {

	public static final String ID = "com.fenvoza.cms.Catalog.Content.Add";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Common.Add}";
	}

	public String getContentType() {
		return null;
	}

	public boolean isContentPriv() {
		return true;
	}

}
