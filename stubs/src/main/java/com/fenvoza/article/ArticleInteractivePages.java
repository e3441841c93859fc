/* Stand-in for the host platform: the content plug-in (Article), its interactive pages. */
package com.fenvoza.article;

import com.fenvoza.contentcore.template.Interactive;

/**
 * The interactive (dynamic) pages of the Article plug-in, each declared with its default template, which ships under
 * the plug-in's UI folder article/ and which a site may replace by its own copy under template/interactive/. Serving
 * the pages to visitors is the front end's part, which the stand-in has not.
 */
public class ArticleInteractivePages {
	@Interactive("article/comment.html")
	public void comment() {
	}

	@Interactive("article/vote.html")
	public void vote() {
	}
}
