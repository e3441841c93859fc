/*
 * Gives access to the extension service holding ICatalogType items through getInstance and
 * findInstance.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.framework.extend.AbstractExtendService;

public class CatalogTypeService extends AbstractExtendService<ICatalogType> {
	public static CatalogTypeService getInstance() {
		return findInstance(CatalogTypeService.class);
	}
}
