/*
 * Declares the catalog menu privilege under MenuID, with null as the second constructor argument,
 * and adds one Add item with its @{...} string.
 */
package com.fenvoza.contentcore.privilege;

import com.fenvoza.platform.privilege.AbstractMenuPriv;

public class CatalogMenuPriv extends AbstractMenuPriv {
	public static final String MenuID = "ContentCore.Catalog";
	public static final String Add = "ContentCore.Catalog.Add";

	public CatalogMenuPriv() {
		super(MenuID, null);
		this.addItem(Add, "@{Contentcore.AddTopLevelCatalog}");
	}
}
