/* Stand-in for the host platform: template engine (TemplateCompileException). */
package com.fenvoza.framework.template.exception;

/**
 * A template that cannot be compiled: broken tag structure or a tag that is not registered.
 */
public class TemplateCompileException extends Exception {
	private static final long serialVersionUID = 1L;

	public TemplateCompileException(String message) {
		super(message);
	}
}
