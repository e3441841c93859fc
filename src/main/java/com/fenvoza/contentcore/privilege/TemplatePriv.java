/*
 * Declares the template menu privilege under MenuID with null as the second constructor argument
 * and four items, each registered with its @{...} string.
 */
package com.fenvoza.contentcore.privilege;

import com.fenvoza.platform.privilege.AbstractMenuPriv;

public class TemplatePriv extends AbstractMenuPriv {
	public static final String MenuID = "ContentCore.TemplateMenu";
	public static final String Edit = "ContentCore.TemplateMenu.Edit";
	public static final String Compile = "ContentCore.TemplateMenu.Compile";
	public static final String Export = "ContentCore.TemplateMenu.Export";
	// 恢复默认
	public static final String Restore = "ContentCore.TemplateMenu.Restore";

	public TemplatePriv() {
		super(MenuID, null);
		// Items are added in the order Edit, Export, Compile, Restore, which differs from the
		// order of the constants above, where Compile comes before Export.
		this.addItem(Edit, "@{Common.Edit}");
		this.addItem(Export, "@{Contentcore.Export}");
		this.addItem(Compile, "@{Contentcore.Compile}");
		this.addItem(Restore, "@{Contentcore.Template.RestoreTempalte}");
	}
}
