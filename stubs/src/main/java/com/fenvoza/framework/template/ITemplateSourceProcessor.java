/* Stand-in for the host platform: template engine (ITemplateSourceProcessor). */
package com.fenvoza.framework.template;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * Rewrites a template's source text before it is parsed.
 */
public interface ITemplateSourceProcessor extends IExtendItem {
	void process(TemplateParser parser);
}
