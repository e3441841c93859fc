/* Stand-in for the host platform: template engine (DataPagebarTag). */
package com.fenvoza.staticize.tag.impl;

import com.fenvoza.framework.template.AbstractTag;

/**
 * &lt;z:datapagebar /&gt;: links to the pages of a paged list, from the context's ${Total} (rows),
 * ${PageSize} and ${PageIndex} (from 0). Nothing is written for a single page. Pages link to
 * "?PageIndex=n"; subclasses give other page URLs.
 */
public class DataPagebarTag extends AbstractTag {
	@Override
	public String getPrefix() {
		return "z";
	}

	@Override
	public String getTagName() {
		return "datapagebar";
	}

	protected String getPageURL(int pageIndex) {
		return "?PageIndex=" + pageIndex;
	}

	@Override
	public void execute() {
		long total = context.evalLong("Total");
		long pageSize = context.evalLong("PageSize");
		int pageIndex = (int) context.evalLong("PageIndex");
		int pageCount = pageSize <= 0 ? 1 : (int) ((total + pageSize - 1) / pageSize);
		if (pageCount <= 1) {
			return;
		}
		StringBuilder sb = new StringBuilder("<div class=\"pagebar\">");
		if (pageIndex > 0) {
			sb.append("<a href=\"").append(getPageURL(pageIndex - 1)).append("\">Prev</a> ");
		}
		for (int i = 0; i < pageCount; i++) {
			if (i == pageIndex) {
				sb.append("<span class=\"current\">").append(i + 1).append("</span> ");
			} else {
				sb.append("<a href=\"").append(getPageURL(i)).append("\">").append(i + 1).append("</a> ");
			}
		}
		if (pageIndex < pageCount - 1) {
			sb.append("<a href=\"").append(getPageURL(pageIndex + 1)).append("\">Next</a>");
		}
		writer.print(sb.append("</div>").toString());
	}
}
