/*
 * Returns the extension service instance for ITemplateEditorTool items, found by its class through
 * the inherited findInstance.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.ITemplateEditorTool;
import com.fenvoza.framework.extend.AbstractExtendService;

public class TemplateEditorToolService extends AbstractExtendService<ITemplateEditorTool> {
	public static TemplateEditorToolService getInstance() {
		return findInstance(TemplateEditorToolService.class);
	}
}
