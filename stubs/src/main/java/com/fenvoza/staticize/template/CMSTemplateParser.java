/* Stand-in for the host platform: template engine (CMSTemplateParser). */
package com.fenvoza.staticize.template;

import com.fenvoza.framework.collection.Treex;
import com.fenvoza.framework.template.TemplateFragment;
import com.fenvoza.framework.template.TemplateParser;
import com.fenvoza.framework.template.exception.TemplateCompileException;
import com.fenvoza.staticize.StaticizeContext;

/**
 * Parser of CMS templates, which knows the tags of the StaticizeContext.
 */
public class CMSTemplateParser extends TemplateParser {
	private final StaticizeContext context;

	public CMSTemplateParser(StaticizeContext context) {
		this.context = context;
	}

	/** Fails on the structure error parse() met, or on the first tag that is not registered. */
	public void check() throws TemplateCompileException {
		if (error != null) {
			throw new TemplateCompileException(error + ": " + fileName);
		}
		for (Treex.TreeNode<TemplateFragment> node : tree) {
			TemplateFragment f = node.getData();
			if (f != null && f.Type == TemplateFragment.TYPE_TAG && context.getTag(f.TagPrefix, f.TagName) == null) {
				throw new TemplateCompileException("Tag <" + f.TagPrefix + ":" + f.TagName + "> at " + f.StartCharIndex
						+ " is not registered: " + fileName);
			}
		}
	}
}
