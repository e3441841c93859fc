/*
 * Supplies the catalog content Move privilege item through ICatalogPrivItem: its fixed ID, its
 * @{...} name string, a null content type and isContentPriv true.
 */
package com.fenvoza.contentcore.privilege.catalog;

import com.fenvoza.contentcore.ICatalogPrivItem;

public class ContentMovePriv implements ICatalogPrivItem {

	public static final String ID = "com.fenvoza.cms.Catalog.Content.Move";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.Move}";
	}

	public String getContentType() {
		return null;
	}

	public boolean isContentPriv() {
		return true;
	}

}
