/* Stand-in for the host platform: the content plug-in (Article), its catalog property ArticleImageWidth. */
package com.fenvoza.article;

import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.StringUtil;

/**
 * Catalog property of Article catalogs: the width in pixels of the article images cut in the catalog (with
 * ArticleImageHeight); empty when not set.
 */
public class ArticleImageWidth extends ArticleCatalogProperty {
	@Override
	public String getExtendItemID() {
		return "ArticleImageWidth";
	}

	@Override
	public String getExtendItemName() {
		return "@{Article.ImageWidth}";
	}

	@Override
	public boolean validate(String value) {
		return StringUtil.isEmpty(value) || NumberUtil.isInt(value) && Integer.parseInt(value) > 0;
	}

	@Override
	public String defaultValue() {
		return "";
	}
}
