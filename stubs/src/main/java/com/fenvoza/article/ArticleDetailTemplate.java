/* Stand-in for the host platform: the content plug-in (Article), its detail template type. */
package com.fenvoza.article;

import com.fenvoza.contentcore.template.types.AbstractDetailTemplate;
import com.fenvoza.framework.collection.Mapx;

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
}
