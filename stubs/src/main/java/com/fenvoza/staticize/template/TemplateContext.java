/* Stand-in for the host platform: template engine (TemplateContext). */
package com.fenvoza.staticize.template;

import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.staticize.StaticizeContext;

/**
 * The context of a CMS template run, tied to the engine's StaticizeContext.
 */
public class TemplateContext extends AbstractExecuteContext {
	private final StaticizeContext staticizeContext;

	public TemplateContext(StaticizeContext staticizeContext) {
		this.staticizeContext = staticizeContext;
	}

	public StaticizeContext getStaticizeContext() {
		return staticizeContext;
	}
}
