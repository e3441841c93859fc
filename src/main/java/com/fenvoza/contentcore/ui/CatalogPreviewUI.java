/*
 * Serves two routes: catalog/preview and catalog/show. Both read a numeric ID, load the catalog
 * and pass it with the action to the preview or interactive method of its catalog type. The show
 * route is annotated to run without login.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.core.handler.ZAction;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.schema.ZCCatalog;

public class CatalogPreviewUI extends UIFacade {
	/**
	 * 栏目预览
	 */
	@Priv
	@Alias("catalog/preview")
	public void preview(ZAction za) {
		String id = $V("ID");
		// A missing or non-numeric ID returns without any output.
		if (ObjectUtil.empty(id) || !NumberUtil.isLong(id)) {
			return;
		}
		ZCCatalog catalog = CatalogUtil.getDAO(Long.parseLong(id));
		// An unknown catalog ID also returns silently.
		if (catalog == null) {
			return;
		}
		ICatalogType ct = CatalogUtil.getCatalogType(Long.parseLong(id));
		ct.preview(catalog, za);
	}

	/**
	 * 前台访问栏目
	 */
	@Priv(login = false)
	@Alias("catalog/show")
	public void interactive(ZAction za) {
		String id = $V("ID");
		// Same validation as preview.
		if (ObjectUtil.empty(id) || !NumberUtil.isLong(id)) {
			return;
		}
		ZCCatalog catalog = CatalogUtil.getDAO(Long.parseLong(id));
		if (catalog == null) {
			return;
		}
		ICatalogType ct = CatalogUtil.getCatalogType(Long.parseLong(id));
		ct.interactive(catalog, za);
	}

}
