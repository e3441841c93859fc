/* Stand-in for the host platform: the content plug-in (Article), its list template type. */
package com.fenvoza.article;

import com.fenvoza.contentcore.template.types.AbstractCatalogListTemplate;

/**
 * List page of an Article catalog; dataID is the catalog ID.
 */
public class ArticleListTemplate extends AbstractCatalogListTemplate {
	public static final String ID = "ArticleList";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "Article list";
	}
}
