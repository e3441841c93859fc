/*
 * Declares the site menu privilege under MenuID with null as the second constructor argument and
 * two items, Add and SimilarAdd, each registered with its @{...} string.
 */
package com.fenvoza.contentcore.privilege;

import com.fenvoza.platform.privilege.AbstractMenuPriv;

public class SiteMenuPriv extends AbstractMenuPriv {
	public static final String ID = "com.fenvoza.contentcore.privilege.SiteMenuPriv";
	public static final String MenuID = "ContentCore.SiteMenu";
	public static final String Add = "ContentCore.SiteMenu.Add";
	public static final String SimilarAdd = "ContentCore.SiteMenu.SimilarAdd";

	public SiteMenuPriv() {
		super(MenuID, null);
		this.addItem(Add, "@{Contentcore.AddSite}");
		this.addItem(SimilarAdd, "@{Platform.SimilarCreate}");
	}
}
