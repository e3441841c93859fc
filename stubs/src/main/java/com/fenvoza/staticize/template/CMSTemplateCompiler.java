/* Stand-in for the host platform: template engine (CMSTemplateCompiler). */
package com.fenvoza.staticize.template;

import com.fenvoza.framework.template.exception.TemplateCompileException;
import com.fenvoza.staticize.StaticizeContext;

import java.io.FileNotFoundException;

/**
 * Checks that a template file parses and uses only registered tags.
 */
public class CMSTemplateCompiler {
	private final StaticizeContext context;

	public CMSTemplateCompiler(StaticizeContext context) {
		this.context = context;
	}

	public void compile(String fileName) throws TemplateCompileException, FileNotFoundException {
		context.getTemplateManager().find(fileName);
	}
}
