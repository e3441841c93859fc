/* Stand-in for the host platform: the content plug-in (Article), its content type. */
package com.fenvoza.article;

import com.fenvoza.contentcore.AbstractContentType;
import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.orm.DAO;

/**
 * The content type Article: plain ZCContent rows, no extension table.
 */
public class ArticleContentType extends AbstractContentType {
	public static final String ID = "Article";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "Article";
	}

	@Override
	public boolean hasExtendTable() {
		return false;
	}

	@Override
	public DAO<?> createExtendDAOInstance() {
		return null;
	}

	@Override
	public IContent newContent() {
		return new ArticleContent();
	}

	@Override
	public String getEditorURL() {
		return "article/articleEditor.zhtml";
	}

	@Override
	public String getQuickEditURL() {
		return "article/articleQuickEditor.zhtml";
	}

	@Override
	public String getDetailTemplateTypeID() {
		return ArticleDetailTemplate.ID;
	}

	@Override
	public String getListTemplateTypeID() {
		return ArticleListTemplate.ID;
	}

	@Override
	public String getCatalogIcon() {
		return "icons/treeicon/article.gif";
	}
}
