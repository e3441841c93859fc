/*
 * Binds a tree that has root text and an Icon column holding an image path, but no rows. It also
 * exposes an add action with an empty body.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.ui.control.TreeAction;

@Alias("CatalogFilter")
public class CatalogFilterUI extends UIFacade {
	@Priv
	public void bindTree(TreeAction ta) {
		DataTable dt = new DataTable();
		ta.setRootText("过滤器列表");
		dt.insertColumn("Icon", "icons/extra/icon_check_visible.png");
		ta.bindData(dt);
	}

	@Priv
	public void add() {
	}
}
