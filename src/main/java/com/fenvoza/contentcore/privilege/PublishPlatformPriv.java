/*
 * Declares the publish platform menu privilege under MenuID, passing the no-privilege @{...}
 * string as its second argument and adding no items.
 */
package com.fenvoza.contentcore.privilege;

import com.fenvoza.platform.privilege.AbstractMenuPriv;

public class PublishPlatformPriv extends AbstractMenuPriv {
	public static final String MenuID = "ContentCore.PublishPlatform";

	public PublishPlatformPriv() {
		super(MenuID, "@{Platform.Menu.NoPriv}");
	}
}
