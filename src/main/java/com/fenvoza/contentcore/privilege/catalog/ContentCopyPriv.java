/*
 * Supplies the catalog content Copy privilege item through ICatalogPrivItem: its fixed ID, its
 * @{...} name string, a null content type and isContentPriv true.
 */
package com.fenvoza.contentcore.privilege.catalog;

import com.fenvoza.contentcore.ICatalogPrivItem;

public class ContentCopyPriv implements ICatalogPrivItem {

	public static final String ID = "com.fenvoza.cms.Catalog.Content.Copy";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.Copy}";
	}

	public String getContentType() {
		return null;
	}

	public boolean isContentPriv() {
		return true;
	}

}
