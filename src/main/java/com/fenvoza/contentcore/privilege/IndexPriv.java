/*
 * Declares the index menu privilege under MenuID, passing the no-privilege @{...} string as its
 * second argument and adding no items.
 */
package com.fenvoza.contentcore.privilege;

import com.fenvoza.platform.privilege.AbstractMenuPriv;

public class IndexPriv extends AbstractMenuPriv {
	public static final String MenuID = "ContentCore.IndexMenu";

	public IndexPriv() {
		super(MenuID, "@{Platform.Menu.NoPriv}");
	}
}
