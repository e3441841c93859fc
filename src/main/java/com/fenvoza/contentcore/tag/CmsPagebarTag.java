package com.fenvoza.contentcore.tag;

import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.staticize.tag.impl.DataPagebarTag;

/**
 * &lt;cms:pagebar /&gt;: links to the pages of a catalog's list, from the context's ${Total} (contents
 * listed), ${PageSize} and ${PageIndex} (from 0), as the list page's publisher puts them. The first
 * page is the catalog's list link (e.g. news/list.shtml), page n after it news/list_n.shtml; a dynamic
 * or preview link gets &amp;PageIndex= instead. Nothing is written for a single page.
 */
public class CmsPagebarTag extends DataPagebarTag {
	private String firstPage;

	@Override
	public String getPrefix() {
		return "cms";
	}

	@Override
	public String getTagName() {
		return "pagebar";
	}

	@Override
	public void execute() {
		ZCCatalog catalog = CatalogUtil.getDAO(context.evalLong("Catalog.ID"));
		if (catalog == null) {
			return;
		}
		// getPageURL reads firstPage, so firstPage is set before super.execute builds the bar.
		firstPage = CmsCatalogTag.getLink(catalog, context, true);
		super.execute();
	}

	@Override
	protected String getPageURL(int pageIndex) {
		if (pageIndex == 0) {
			return firstPage;
		}
		if (firstPage.contains("?")) {
			// Dynamic and preview links take a query parameter, e.g.
			// "...preview?ID=5&PageIndex=2".
			return firstPage + "&PageIndex=" + pageIndex;
		}
		int dot = firstPage.lastIndexOf('.');
		// Only a dot after the last "/" counts as the suffix, so dots in directory names are
		// ignored.
		if (dot > firstPage.lastIndexOf('/')) {
			// Page index 1 gives "news/list_2.shtml", because numbering shown in names starts at
			// 1.
			return firstPage.substring(0, dot) + "_" + (pageIndex + 1) + firstPage.substring(dot);
		}
		// A link with no suffix gets the number appended, e.g. "news/list_2".
		return firstPage + "_" + (pageIndex + 1);
	}
}
