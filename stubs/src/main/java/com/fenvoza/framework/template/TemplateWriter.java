/* Stand-in for the host platform: template engine (TemplateWriter). */
package com.fenvoza.framework.template;

/**
 * Collects the output of a template run.
 */
public class TemplateWriter {
	private final StringBuilder sb = new StringBuilder();

	public void print(String text) {
		if (text != null) {
			sb.append(text);
		}
	}

	public String getResult() {
		return sb.toString();
	}
}
