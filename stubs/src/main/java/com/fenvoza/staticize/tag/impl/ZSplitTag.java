/* Stand-in for the host platform: template engine (ZSplitTag). */
package com.fenvoza.staticize.tag.impl;

import com.fenvoza.framework.template.AbstractTag;

import java.util.regex.Pattern;

/**
 * &lt;z:split value=".." separator=","&gt;..${Data}..&lt;/z:split&gt;: renders the body once for each
 * non-empty part of the value (separator "," when not given), the part as ${Data}.
 */
public class ZSplitTag extends AbstractTag {
	@Override
	public String getPrefix() {
		return "z";
	}

	@Override
	public String getTagName() {
		return "split";
	}

	@Override
	public void execute() {
		String value = getAttribute("value");
		String separator = getAttribute("separator");
		if (value == null) {
			return;
		}
		for (String part : value.split(Pattern.quote(separator == null ? "," : separator))) {
			if (!part.trim().isEmpty()) {
				renderBody("Data", part.trim());
			}
		}
	}
}
