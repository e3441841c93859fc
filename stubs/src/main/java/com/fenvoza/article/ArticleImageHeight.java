/* Stand-in for the host platform: the content plug-in (Article), its catalog property ArticleImageHeight. */
package com.fenvoza.article;

/**
 * Catalog property of Article catalogs: the height in pixels of the article images cut in the catalog.
 */
public class ArticleImageHeight extends ArticleImageWidth {
	@Override
	public String getExtendItemID() {
		return "ArticleImageHeight";
	}

	@Override
	public String getExtendItemName() {
		return "@{Article.ImageHeight}";
	}
}
