/* Stand-in for the host platform: the content plug-in (Article), its detail template type. */
package com.fenvoza.article;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.resource.HtmlResourceProcessor;
import com.fenvoza.contentcore.template.types.AbstractDetailTemplate;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.template.AbstractExecuteContext;

/**
 * Detail page of an article; dataID is the content ID. The content is also named "Article" in the template.
 */
public class ArticleDetailTemplate extends AbstractDetailTemplate {
	public static final String ID = "ArticleDetail";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "Article detail";
	}

	@Override
	public String getVarPrefix(Mapx<String, Object> contentData) {
		return "Article";
	}

	/** The body (an article's summary) with its internal links and resource paths made real for the page. */
	@Override
	public AbstractExecuteContext getContext(IContent content, String platformID, boolean preview) {
		AbstractExecuteContext context = super.getContext(content, platformID, preview);
		Mapx<String, Object> map = context.evalMap("Content");
		map.put("Summary", new HtmlResourceProcessor(context, map.getString("Summary")).process());
		return context;
	}
}
