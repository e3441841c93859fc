/*
 * Returns the extension service instance for ITemplateType items, found by its class through
 * findInstance.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.staticize.template.ITemplateType;

public class TemplateTypeService extends AbstractExtendService<ITemplateType> {
	public static TemplateTypeService getInstance() {
		return findInstance(TemplateTypeService.class);
	}
}
