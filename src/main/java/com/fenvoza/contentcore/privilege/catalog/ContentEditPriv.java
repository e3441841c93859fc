/*
 * Supplies the catalog content Edit privilege item through ICatalogPrivItem: its fixed ID, its
 * @{...} name string, a null content type and isContentPriv true.
 */
package com.fenvoza.contentcore.privilege.catalog;

import com.fenvoza.contentcore.ICatalogPrivItem;

public class ContentEditPriv implements ICatalogPrivItem {
	public static final String ID = "com.fenvoza.cms.Catalog.Content.Edit";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Common.Edit}";
	}

	public String getContentType() {
		return null;
	}

	public boolean isContentPriv() {
		return true;
	}

}
