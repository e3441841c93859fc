package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.ICatalogPrivItem;
import com.fenvoza.framework.extend.AbstractExtendService;

public class CatalogPrivService extends AbstractExtendService<ICatalogPrivItem> {
	/**
	 * Prefix of catalog privilege IDs
	 */
	public static final String Prefix = "com.fenvoza.cms.Catalog.";

	/**
	 * Prefix for content-related catalog privilege IDs, e.g. "com.fenvoza.cms.Catalog.Content.".
	 */
	public static final String ContentPrefix = Prefix + "Content.";

	public static CatalogPrivService getInstance() {
		return findInstance(CatalogPrivService.class);

	}

}
