/*
 * An interactive template type that reuses the site index context, so dataID is a site ID. Only
 * its ID and display name differ from its parent.
 */
package com.fenvoza.contentcore.template.types;

import com.fenvoza.framework.template.AbstractExecuteContext;

/**
 * 互动模板
 */
public class InteractiveTemplate extends SiteIndexTemplate {

	public static final String ID = "Interactive";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.InteractiveTemplate}";
	}

	@Override
	public AbstractExecuteContext getContext(long dataID, boolean preview) {
		return getContext(dataID, null, preview);
	}

}
