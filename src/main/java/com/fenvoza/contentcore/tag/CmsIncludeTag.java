package com.fenvoza.contentcore.tag;

import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.template.exception.TemplateCompileException;
import com.fenvoza.staticize.template.TemplateContext;
import com.fenvoza.staticize.template.TemplateInstance;

import java.io.FileNotFoundException;

/**
 * &lt;cms:include file="include/header.html" /&gt;: a file of the site's folder (of the platform being
 * published) written in place, run as a template with the page's variables.
 * <p>
 * Attributes: file (path relative to the site's folder).
 */
public class CmsIncludeTag extends AbstractTag {

	@Override
	public String getPrefix() {
		return "cms";
	}

	@Override
	public String getTagName() {
		return "include";
	}

	@Override
	public void execute() {
		String file = getAttribute("file");
		// file is appended to the site root of the platform being published. That root ends with
		// "/".
		String path = SiteUtil.getSiteRoot(context.evalLong("Site.ID"), PublishPlatformUtil.getPlatformID(context)) + file;
		try {
			// The cast means the tag works only inside a staticize TemplateContext.
			TemplateInstance template = ((TemplateContext) context).getStaticizeContext().getTemplateManager().find(path);
			template.setContext(context);
			// The included template shares the page's context and writer, so page variables are
			// visible and output lands in place.
			template.setWriter(writer);
			template.execute();
		} catch (TemplateCompileException | FileNotFoundException e) {
			// Compile errors and a missing file are rethrown unchecked, naming the include path.
			throw new RuntimeException("<cms:include> cannot include " + file + ": " + e.getMessage(), e);
		}
	}
}
