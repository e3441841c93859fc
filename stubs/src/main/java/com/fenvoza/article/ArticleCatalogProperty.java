/* Stand-in for the host platform: the content plug-in (Article), the base of its catalog properties. */
package com.fenvoza.article;

import com.fenvoza.contentcore.property.AbstractProperty;

/**
 * A property of Article catalogs only (use type 2, catalog).
 */
public abstract class ArticleCatalogProperty extends AbstractProperty {
	@Override
	public String getContentType() {
		return ArticleContentType.ID;
	}

	@Override
	public int getUseType() {
		return 2;
	}
}
