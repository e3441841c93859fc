/*
 * Declares the tag menu privilege under MenuID, passing the no-privilege @{...} string as its
 * second argument and adding no items.
 */
package com.fenvoza.contentcore.privilege;

import com.fenvoza.platform.privilege.AbstractMenuPriv;

public class TagPriv extends AbstractMenuPriv {
	public static final String MenuID = "ContentCore.TagMenu";

	public TagPriv() {
		super(MenuID, "@{Platform.Menu.NoPriv}");
	}
}
