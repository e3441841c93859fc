package com.fenvoza.contentcore.tag;

import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;

/**
 * &lt;cms:catalog&gt;: the visible catalogs of the site being published, the body rendered once for each
 * with the catalog's columns, Link and ListLink as ${Catalog.Name}, ${Catalog.Link} ...
 * <p>
 * Attributes: level (Root, Child, Current, CurrentAndChild, All; Root when no catalog is named, else
 * Child), id or alias (the catalog the level is taken from; Current gives its siblings), count (at most
 * so many catalogs). Catalogs come in tree order, as the catalog API lists them.
 */
public class CmsCatalogTag extends AbstractTag {

	@Override
	public String getPrefix() {
		return "cms";
	}

	@Override
	public String getTagName() {
		return "catalog";
	}

	@Override
	public void execute() {
		long siteID = context.evalLong("Site.ID");
		String id = getAttribute("id");
		String alias = getAttribute("alias");
		// A non-numeric id, or an id of 0, falls back to the alias.
		long catalogID = NumberUtil.isLong(id) ? Long.parseLong(id) : 0;
		if (catalogID == 0 && StringUtil.isNotEmpty(alias)) {
			catalogID = CatalogUtil.getIDByAlias(siteID, alias);
		}
		String level = getAttribute("level");
		if (StringUtil.isEmpty(level)) {
			level = catalogID > 0 ? "Child" : "Root";
		}
		Q q = new Q("select * from ZCCatalog where SiteID=? and VisibleFlag='Y'", siteID);
		// Root and All do not need a named catalog.
		if ("Root".equalsIgnoreCase(level)) {
			q.append(" and ParentID=0");
		} else if (!"All".equalsIgnoreCase(level)) {
			ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
			if (catalog == null) {
				// Nothing is rendered when the level needs a catalog that does not exist,
				// including when neither id nor alias is given.
				return;
			}
			if ("Child".equalsIgnoreCase(level)) {
				q.append(" and ParentID=?", catalog.getID());
			} else if ("Current".equalsIgnoreCase(level)) {
				// Current lists the catalog's siblings and the catalog itself.
				q.append(" and ParentID=?", catalog.getParentID());
			} else if ("CurrentAndChild".equalsIgnoreCase(level)) {
				// This prefix match on InnerCode takes the catalog and every catalog below it.
				q.append(" and InnerCode like ?", catalog.getInnerCode() + "%");
			} else {
				// A level value not named above gives only the named catalog.
				q.append(" and ID=?", catalog.getID());
			}
		}
		// Ordering by InnerCode first puts each parent before its children.
		q.append(" order by InnerCode,OrderFlag,ID");
		String count = getAttribute("count");
		// count is used as the page size of page 0. A count that is not an integer fetches every
		// row.
		DataTable dt = NumberUtil.isInt(count) ? q.fetch(Integer.parseInt(count), 0) : q.fetch();
		for (DataRow dr : dt) {
			ZCCatalog catalog = new ZCCatalog();
			catalog.setValue(dr);
			// The case-ignoring map lets templates write column names in any case.
			Mapx<String, Object> map = dr.toCaseIgnoreMapx();
			map.put("Link", getLink(catalog, context, false));
			map.put("ListLink", getLink(catalog, context, true));
			renderBody("Catalog", map);
		}
	}

	/**
	 * The catalog's page (or first list page): the preview page when previewing, else its published URL
	 * under the context's Prefix.
	 */
	static String getLink(ZCCatalog catalog, AbstractExecuteContext context, boolean listFlag) {
		if (context.isPreview()) {
			// Preview links go to the front app's preview page by catalog ID, not to a published
			// file.
			return context.eval("FrontAppContext") + "catalog/preview?ID=" + catalog.getID();
		}
		return CatalogUtil.getPublishedURL(context.eval("Prefix"), catalog, PublishPlatformUtil.getPlatformID(context),
				listFlag);
	}
}
