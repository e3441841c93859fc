/*
 * Builds the template context for catalog index pages, with dataID taken as a catalog ID. Site
 * variables for the catalog's site are added first, then the catalog variables. The type is
 * registered under the ID "CatalogIndex" and its name is given as the message key
 * "@{Contentcore.CatalogIndexTemplate}".
 */
package com.fenvoza.contentcore.template.types;

import com.fenvoza.contentcore.ContentCorePlugin;
import com.fenvoza.contentcore.template.TemplateContextUtil;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.staticize.template.ITemplateType;
import com.fenvoza.staticize.template.TemplateContext;

public class CatalogIndexTemplate implements ITemplateType {
	public static final String ID = "CatalogIndex";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.CatalogIndexTemplate}";
	}

	@Override
	public AbstractExecuteContext getContext(long dataID, String platformID, boolean preview) {
		AbstractExecuteContext tc = new TemplateContext(ContentCorePlugin.getStaticizeContext());
		tc.addDataVariable("PlatformID", platformID);
		tc.setPreview(preview);
		ZCCatalog catalog = CatalogUtil.getDAO(dataID);
		TemplateContextUtil.addSiteVariables(catalog.getSiteID(), tc);
		TemplateContextUtil.addCatalogVariables(catalog.getID(), tc);
		return tc;
	}

	/**
	 * Names the plugin this template type belongs to.
	 */
	public String getPluginID() {
		return "com.fenvoza.contentcore";
	}
}
