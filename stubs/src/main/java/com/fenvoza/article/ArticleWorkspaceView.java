/* Stand-in for the host platform: the content plug-in (Article), its view on the editor workspace. */
package com.fenvoza.article;

import com.fenvoza.contentcore.IEditorWorkspaceView;

/**
 * The editor workspace's view of Article contents; its privilege is ContentCore.EditWorkSpace.Article.
 */
public class ArticleWorkspaceView implements IEditorWorkspaceView {
	@Override
	public String getExtendItemID() {
		return "Article";
	}

	@Override
	public String getExtendItemName() {
		return "Articles";
	}
}
