/*
 * Builds the context for site home pages, where dataID is the site ID itself. Only the platform
 * ID, the preview flag and the site variables are added, with no catalog lookup.
 */
package com.fenvoza.contentcore.template.types;

import com.fenvoza.contentcore.ContentCorePlugin;
import com.fenvoza.contentcore.template.TemplateContextUtil;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.staticize.template.ITemplateType;
import com.fenvoza.staticize.template.TemplateContext;

/**
 * 类型为“首页”的模板，首页常用变量自动添加，dataID固定为站点ID
 */
public class SiteIndexTemplate implements ITemplateType {

	public static final String ID = "SiteIndex";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.SiteIndexTemplate}";
	}

	/**
	 * The two-argument form leaves PlatformID null.
	 */
	public AbstractExecuteContext getContext(long dataID, boolean preview) {
		return getContext(dataID, null, preview);
	}

	@Override
	public AbstractExecuteContext getContext(long dataID, String platformID, boolean preview) {
		AbstractExecuteContext tc = new TemplateContext(ContentCorePlugin.getStaticizeContext());
		tc.addDataVariable("PlatformID", platformID);
		tc.setPreview(preview);
		// dataID goes straight in as the site ID, so passing a catalog or content ID here would
		// load the wrong site.
		TemplateContextUtil.addSiteVariables(dataID, tc);
		return tc;
	}

	public String getPluginID() {
		return "com.fenvoza.contentcore";
	}
}
