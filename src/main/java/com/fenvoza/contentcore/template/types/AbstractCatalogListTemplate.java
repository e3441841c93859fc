/*
 * Builds the template context for catalog-based list templates. The catalog is loaded by dataID,
 * and its site's variables are added before the catalog's own variables.
 */
package com.fenvoza.contentcore.template.types;

import com.fenvoza.contentcore.ContentCorePlugin;
import com.fenvoza.contentcore.template.TemplateContextUtil;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.staticize.template.ITemplateType;
import com.fenvoza.staticize.template.TemplateContext;

public abstract class AbstractCatalogListTemplate implements ITemplateType {

	/**
	 * Passes a null platform ID to the three-argument form, which stores it unchanged as
	 * PlatformID.
	 */
	public AbstractExecuteContext getContext(long dataID, boolean preview) {
		return getContext(dataID, null, preview);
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

}
