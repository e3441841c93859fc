/* Stand-in for the host platform: the content plug-in (Article), its module privileges on each content. */
package com.fenvoza.article;

import com.fenvoza.contentcore.AbstractModulePrivItem;

/**
 * Module privileges of the Article contents of a site: the privilege com.fenvoza.article.Content.&lt;ID&gt; and its
 * edit and publish items, listed by the contents' titles.
 */
public class ArticleModulePriv extends AbstractModulePrivItem {
	public static final String ID = "ArticleContent";

	public static final String Prefix = "com.fenvoza.article.Content.";

	public ArticleModulePriv() {
		tableColumnName.put("Title", "@{Common.Title}");
		addSubPriv(Prefix + "Edit", "@{Common.Edit}");
		addSubPriv(Prefix + "Publish", "@{Contentcore.Publish}");
	}

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "Article contents";
	}

	@Override
	public String getPrefix() {
		return Prefix;
	}

	@Override
	public String getListTableName() {
		return "ZCContent";
	}

	@Override
	public String getNameColumn() {
		return "Title";
	}

	@Override
	public String getCodeColumn() {
		return null;
	}
}
