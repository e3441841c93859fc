package com.fenvoza.contentcore.tag;

import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;

/**
 * &lt;cms:position /&gt;: the path from the site to the page's catalog (and, on a content page, the
 * content), each as a link: the site's ${Site.Link}, each catalog's page, the content's ${Content.Link}.
 * <p>
 * Attributes: separator (written between the links; " &amp;gt; " when not given).
 */
public class CmsPositionTag extends AbstractTag {

	@Override
	public String getPrefix() {
		return "cms";
	}

	@Override
	public String getTagName() {
		return "position";
	}

	@Override
	public void execute() {
		// An empty separator is kept. Only a missing attribute gets the escaped " > ".
		String separator = attributes.containsKey("separator") ? getAttribute("separator") : " &gt; ";
		StringBuilder sb = new StringBuilder();
		link(sb, context.eval("Site.Link"), context.eval("Site.Name"));
		long catalogID = context.evalLong("Catalog.ID");
		// Pages with no catalog, such as the site index, write only the site link.
		if (CatalogUtil.getDAO(catalogID) != null) {
			DAOSet<ZCCatalog> path = CatalogUtil.getParentsByID(new DAOSet<ZCCatalog>(), catalogID);
			// The set is read from its end so the links run from the top catalog down to the
			// page's catalog.
			for (int i = path.size() - 1; i >= 0; i--) {
				sb.append(separator);
				link(sb, CmsCatalogTag.getLink(path.get(i), context, false), path.get(i).getName());
			}
		}
		if (context.evalMap("Content") != null) {
			sb.append(separator);
			link(sb, context.eval("Content.Link"), context.eval("Content.Title"));
		}
		writer.print(sb.toString());
	}

	private static void link(StringBuilder sb, String url, String name) {
		// Names are HTML-encoded. URLs are written as given.
		sb.append("<a href=\"").append(url).append("\">").append(StringUtil.htmlEncode(name)).append("</a>");
	}
}
