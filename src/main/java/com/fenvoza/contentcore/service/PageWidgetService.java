/*
 * Gives access to the extension service holding IPageWidgetType items through getInstance and
 * findInstance.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.IPageWidgetType;
import com.fenvoza.framework.extend.AbstractExtendService;

public class PageWidgetService extends AbstractExtendService<IPageWidgetType> {
	public static PageWidgetService getInstance() {
		return findInstance(PageWidgetService.class);
	}
}
