/*
 * Serves an API call that returns visible catalogs as a data table, with each row's page link and
 * list-page link filled in. The constructor declares the output columns and the accepted
 * parameters. execute passes the request parameters to getCatalogData, which builds a filtered
 * query, applies the privilege filter, adds link and property columns and fills them row by row.
 * getCatalogLink, getInternalURL and getContentLink resolve URLs, and getCatalogLink and
 * getInternalURL call each other when a catalog's URL is an internal link to another catalog.
 * Failures are recorded through Errorx, which execute checks before it builds the response.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.IProperty;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.code.DetailNameRule;
import com.fenvoza.contentcore.config.FrontAppContext;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.AbstractAPIMethod;
import com.fenvoza.platform.api.APIRequest;
import com.fenvoza.platform.api.APIResponse;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCSite;

import java.util.List;

public class CatalogAPIMethod extends AbstractAPIMethod {
	/**
	 * Identifier returned by getExtendItemID.
	 */
	public static final String ID = "catalog";

	/**
	 * The first addOutput call has an empty parent and declares the top-level DataTable output.
	 * Each later call names that table as its parent, which makes it a column of the table. The
	 * Link and ListLink columns that getCatalogData adds are not declared here.
	 */
	public CatalogAPIMethod() {
		addOutput("", "DataTable", 13, false, "@{Platform.API.DataTable}");
		addOutput("DataTable", "ID", 7, false, "@{Article.CatalogID}");
		addOutput("DataTable", "ParentID", 7, false, "@{Contentcore.Template.ParentCatalogID}");
		addOutput("DataTable", "SiteID", 7, false, "@{Contentcore.SiteID}");
		addOutput("DataTable", "Name", 1, false, "@{Article.ArticleTag.CatalogUsage}");
		addOutput("DataTable", "InnerCode", 1, false, "@{Contentcore.CatalogTag.InnerCodeUsage}");
		addOutput("DataTable", "BranchInnerCode", 1, true, "@{Platform.API.BranchInnerCode}");
		addOutput("DataTable", "Type", 1, true, "@{Contentcore.CatalogTypeIS}");
		addOutput("DataTable", "Alias", 1, false, "@{Article.ArticleTag.CatalogAliasUsage}");
		addOutput("DataTable", "URL", 1, true, "@{Contentcore.Catalog.URL}");
		addOutput("DataTable", "Path", 1, true, "@{Contentcore.Catalog.CatalogDirectory}");
		addOutput("DataTable", "LinkFlag", 1, true, "@{Contentcore.Catalog.TitleCatalogFlag}");
		addOutput("DataTable", "GenerateFlag", 1, true, "@{Contentcore.IsGenStaticPage}");
		addOutput("DataTable", "ContentType", 1, false, "@{Contentcore.CatalogTag.TypeUsage}");
		addOutput("DataTable", "IndexTemplate", 1, true, "@{Contentcore.Catalog.IndexTemplate}");
		addOutput("DataTable", "IndexFileName", 1, true, "@{Contentcore.IndexName}");
		addOutput("DataTable", "ListTemplate", 1, true, "@{Contentcore.Catalog.ListTemplate}");
		addOutput("DataTable", "ListNameRule", 1, true, "@{Contentcore.Catalog.ListTemplateNameRule}");
		addOutput("DataTable", "DetailTemplate", 1, true, "@{Contentcore.Catalog.DetailTemplate}");
		addOutput("DataTable", "DetailNameRule", 1, true, "@{Contentcore.Catalog.DetailNameRule}");
		addOutput("DataTable", "TreeLevel", 7, false, "@{Contentcore.Template.CatalogLevel}");
		addOutput("DataTable", "ChildCount", 7, false, "@{Contentcore.ChildCount}");
		addOutput("DataTable", "IsLeaf", 7, false, "@{Contentcore.IsLeaf}");
		addOutput("DataTable", "Total", 7, false, "@{Contentcore.ContentTotal}");
		addOutput("DataTable", "OrderFlag", 7, false, "@{Contentcore.OrderFlag}");
		addOutput("DataTable", "LogoFile", 1, true, "@{Contentcore.Catalog.Logo}");
		addOutput("DataTable", "ListPageSize", 7, true, "@{Contentcore.Catalog.ArticlesPerListPage}");
		addOutput("DataTable", "ListMaxPage", 7, true, "@{Contentcore.Catalog.ListMaxPage}");
		addOutput("DataTable", "VisibleFlag", 1, false, "@{Contentcore.TreeLevel.Visible}");
		addOutput("DataTable", "HitCount", 7, true, "@{Contentcore.Block.HitCount}");
		addOutput("DataTable", "Info", 1, true, "@{Contentcore.CatalogInfo}");
		addOutput("DataTable", "SEOKeywords", 1, true, "@{Contentcore.Catalog.SEOKeyword}");
		addOutput("DataTable", "SEODescription", 1, true, "@{Contentcore.Catalog.SEODescription}");
		addOutput("DataTable", "SEOTitle", 1, true, "@{Contentcore.Catalog.SEOTitle}");
		addOutput("DataTable", "ConfigProps", 1, true, "@{Contentcore.ExtendConfig}");
		addOutput("DataTable", "ClusterSourceID", 1, true, "@{Contentcore.Content.ClusterSourceID}");
		addOutput("DataTable", "Prop1", 1, true, "@{Platform.API.Prop}");
		addOutput("DataTable", "Prop2", 1, true, "@{Platform.API.Prop}");
		addOutput("DataTable", "Prop3", 1, true, "@{Platform.API.Prop}");
		addOutput("DataTable", "Prop4", 1, true, "@{Platform.API.Prop}");
		addOutput("DataTable", "AddTime", 12, false, "@{Common.AddTime}");
		addOutput("DataTable", "AddUser", 1, false, "@{Common.AddUser}");
		addOutput("DataTable", "ModifyTime", 12, true, "@{Platform.DataBackup.LastModifyTime}");
		addOutput("DataTable", "ModifyUser", 1, true, "@{Platform.ModifyUser}");

		// These parameter names are the lowercase keys that getCatalogData reads from the request
		// map.
		addParam("id", "@{Contentcore.ID}", 1, true);
		addParam("innercode", "@{Contentcore.Catalog.InnerCode}", 1, true);
		addParam("name", "@{Contentcore.Catalog.Name}", 1, true);
		addParam("alias", "@{Contentcore.Catalog.Alias}", 1, true);
		addParam("contenttype", "@{Contentcore.ContentType}", 1, true);
		addParam("level", "@{Contentcore.Template.CatalogLevel}", 1, true);
		addParam("platformid", "@{Contentcore.PlatformID}", 1, true);
		addParam("loadextend", "@{Contentcore.CatalogTag.LoadextendUsage}", 1, true);
		addParam("siteid", "@{Contentcore.SiteID}", 1, true);

	}

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.CatalogDataType}";
	}

	@Override
	public void execute(APIRequest request, APIResponse response) {
		// Besides the declared parameters, execute reads a columns value from this map and passes
		// it to setDataTable at the end.
		Mapx<String, Object> params = request.getParameters();
		DataTable dt = getCatalogData(params);
		// getCatalogData returns null after adding an error, so the error check must come before
		// setDataTable, which would otherwise receive a null table. Status 0 carries all collected
		// error messages, and status 1 carries the success text.
		if (Errorx.hasError()) {
			response.setStatus(0);
			response.setMessage(Errorx.getAllMessage());
			return;
		}
		response.setStatus(1);
		response.setMessage(Lang.get("Common.ExecuteSuccess"));
		response.setDataTable(params.getString("columns"), dt);
	}

	private DataTable getCatalogData(Mapx<String, ?> params) {
		// A missing or non-numeric siteid becomes 0. With 0 the query has no site condition, and 0
		// is also the site passed to the name and alias lookups and to the privilege filter.
		long siteID = NumberUtil.isLong(params.getString("siteid")) ? params.getLong("siteid") : 0;
		// An id of 0 means no catalog was named directly, and the level branches below then look
		// one up from innercode, name or alias.
		long id = params.getLong("id");
		String innercode = params.getString("innercode");
		String name = params.getString("name");
		String alias = params.getString("alias");
		String contentType = params.getString("contenttype");
		String level = params.getString("level");
		// When no platform is given, "pc" is used, and getInternalURL treats "pc" as the case that
		// needs no platform-specific site URL.
		String platformID = StringUtil.isNull(params.getString("platformid")) ? "pc" : params.getString("platformid");
		// Extension data is loaded only when loadextend equals "true", ignoring case. Any other
		// value, or none, skips it.
		boolean loadextend = "true".equalsIgnoreCase(params.getString("loadextend"));

		// Only catalogs with VisibleFlag 'Y' can be returned. Every later condition is appended to
		// this query with " and ".
		Q qb = new Q("select * from ZCCatalog where VisibleFlag='Y'");
		if (siteID > 0) {
			// The site condition binds the raw siteid string from the request, not the parsed
			// long.
			qb.append(" and SiteID=?", params.getString("siteid"));
		}
		if (ObjectUtil.notEmpty(contentType)) {
			qb.append(" and contenttype=?", contentType);
		}
		// An empty level or "All" adds no level condition and returns every visible catalog that
		// matches the other filters. "Root" keeps only catalogs with ParentID 0. Any other level
		// needs a reference catalog.
		if (StringUtil.isNotEmpty(level) && !"All".equalsIgnoreCase(level)) {
			if ("Root".equalsIgnoreCase(level)) {
				qb.append(" and ParentID=0");
			} else {
				// The reference catalog is looked up in a fixed order: innercode first, then name,
				// then alias. The zero check below sits only on the name/alias path, so a zero
				// from the innercode lookup is caught only by the null check on the loaded
				// catalog.
				if (id == 0) {
					if (StringUtil.isNotEmpty(innercode)) {
						id = CatalogUtil.getIDByInnerCode(innercode);
					} else {
						if (StringUtil.isNotEmpty(name)) {
							id = CatalogUtil.getIDByName(siteID,name);
						} else if (StringUtil.isNotEmpty(alias)) {
							id = CatalogUtil.getIDByAlias(siteID,alias);
						}
						if (id == 0) {
							Errorx.addError(Lang.get("Contentcore.CatalogNoAssign"));
							return null;
						}
					}
				}
				ZCCatalog catalog = CatalogUtil.getDAO(id);
				if (catalog == null) {
					Errorx.addError(Lang.get("Contentcore.CatalogNoAssign"));
					return null;
				}
				// CurrentAndChild keeps the reference catalog and every catalog whose inner code
				// starts with its inner code. Current keeps its siblings, meaning all catalogs
				// that share its parent, itself included. Child keeps its direct children. Any
				// other level value keeps only the reference catalog itself.
				if ("CurrentAndChild".equalsIgnoreCase(level)) {
					qb.append(" and InnerCode like ?", catalog.getInnerCode() + "%");
				} else if ("Current".equalsIgnoreCase(level)) {
					qb.append(" and ParentID=?", catalog.getParentID());
				} else if ("Child".equalsIgnoreCase(level)) {
					qb.append(" and ParentID=?", catalog.getID());
				} else {
					qb.append(" and ID=?", catalog.getID());
				}
			}
		}
		// Sorting by InnerCode first keeps each subtree's rows together after their parent.
		qb.append(" order by InnerCode,orderflag,id");
		DataTable dt = qb.fetch();
		dt = CatalogUtil.filterCatalogPriv(dt, siteID, contentType, false, true);
		// Link and ListLink start empty and are filled per row below. One extra column is added
		// for each property returned for user type 2, so ConfigProps values can be copied into
		// them.
		dt.insertColumn("Link");
		dt.insertColumn("ListLink");
		List<IProperty> props = PropertyUtil.getPropertiesByUserType(2);
		for (IProperty prop : props) {
			dt.insertColumn(prop.getExtendItemID());
		}

		// Rows are walked from last to first because deleteRow shifts the rows after the deleted
		// one. Going backwards keeps the indexes not yet visited valid.
		for (int i = dt.getRowCount() - 1; i >= 0; i--) {
			String catalogType = dt.getString(i, "Type");
			if (ObjectUtil.empty(catalogType)) {
				catalogType = "Default";
			}
			ZCCatalog catalog = new ZCCatalog();
			// The row is copied into a ZCCatalog so that getCatalogLink can read its fields.
			catalog.setValue(dt.getDataRow(i));
			ZCSite site = SiteUtil.getDAO(catalog.getSiteID());
			if (site != null) {
				// Links are built only after the site lookup succeeds, because getCatalogLink
				// reads the site's URL without a null check.
				String url = getCatalogLink(catalog, false, platformID);
				String listUrl = getCatalogLink(catalog, true, platformID);
				// Each ConfigProps key is copied only if the table already has a column of that
				// name. That column may be one of the property columns added above or any other
				// column of the row.
				Mapx<String, String> propMap = PropertyUtil.parse(dt.getString(i, "ConfigProps"));
				for (String propkey : propMap.keySet()) {
					if (dt.containsColumn(propkey)) {
						dt.set(i, propkey, propMap.get(propkey));
					}
				}
				dt.set(i, "ListLink", listUrl);
				dt.set(i, "Link", url);
			} else {
				// 站点不存在，则直接删除
				dt.deleteRow(i);
			}
		}
		// The extension point receives the whole table after links and properties are filled, so
		// extensions see the final rows.
		if (loadextend)
			ExtendManager.invoke("com.fenvoza.contentcore.AddCatalogExtendData", dt);

		return dt;
	}

	/**
	 * The site URL always gets a trailing slash, so a path can be appended directly. platformID
	 * does not change this site URL and is only passed on to getInternalURL.
	 */
	private String getCatalogLink(ZCCatalog catalog, boolean listFlag, String platformID) {
		ZCSite site = SiteUtil.getDAO(catalog.getSiteID());
		String siteURL = site.getURL();
		if (!siteURL.endsWith("/"))
			siteURL += "/";
		String url = catalog.getURL();
		// External targets are checked before internal links: a URL containing ":/" or starting
		// with "#" is returned unchanged.
		if (StringUtil.isNotEmpty(url) && (url.contains(":/") || url.startsWith("#"))) {
			return url;
		} else if (InternalURLUtil.isInteralURL(url)) {
			return getInternalURL(url, site, platformID);
		} else {
			// A catalog that does not generate static pages links to the dynamic show page under
			// the front app context, for example "catalog/show?ID=" followed by the catalog ID.
			// Otherwise the static path is built from the site URL.
			if (!YesOrNo.isYes(catalog.getGenerateFlag())) {
				return FrontAppContext.getValue() + "catalog/show?ID=" + catalog.getID();
			} else {
				if (listFlag) {
					// A list link is the site URL, then the catalog's full path, then "list", then
					// the StaticFileType suffix. With site URL S, path "news/" and suffix ".html",
					// the result is S + "news/list.html".
					String suffix = CatalogUtil.getProperty(catalog.getID(), "StaticFileType", true);
					return siteURL + CatalogUtil.getFullPath(catalog.getID()) + "list" + suffix;
				} else {
					return siteURL + CatalogUtil.getFullPath(catalog.getID());
				}
			}
		}
	}

	/**
	 * Returns "" when the content's catalog cannot be found. siteURL is used exactly as given,
	 * with no slash added.
	 */
	private String getContentLink(ZCContent content, String siteURL) {
		ZCCatalog catalog = CatalogUtil.getDAO(content.getCatalogID());
		if (catalog == null)
			return "";
		IContentType ct = ContentTypeService.getContentType(content.getContentTypeID());

		// The dynamic detail URL is used only when the catalog does not generate static pages and
		// the content type is known. In every other case the path comes from DetailNameRule.
		if (!YesOrNo.isYes(catalog.getGenerateFlag()) && ct != null) {
			return FrontAppContext.getValue() + ct.getDetailInteractiveURL() + "?ContentType=" + ct.getExtendItemID() + "&ID="
					+ content.getID();
		} else {
			return siteURL + DetailNameRule.getContentPath(content);
		}
	}

	/**
	 * A parsed internal URL with a nonzero content ID resolves to that content's link. Otherwise
	 * it resolves to the catalog's page link.
	 */
	private String getInternalURL(String zrl, ZCSite site, String platformID) {
		InternalURLUtil.InternalURL iu = InternalURLUtil.parseInteralURL(zrl);
		IContentType ct = ContentTypeService.getContentType(iu.getContentType());
		if (iu.getContentID() != 0) {
			if (ct == null) {
				// When the content type is unknown, the fallback is the current site's URL itself.
				return site.getURL();
			} else {
				IContent content = ct.loadContent(iu.getContentID());
				ZCCatalog catalog = CatalogUtil.getDAO(content.getContentDAO().getCatalogID());
				if (catalog == null)
					return "";
				// Content in another site is linked through that site's URL. For any platform
				// other than "pc", the platform's publish URL for that site is used instead. Only
				// this path adds a trailing slash.
				if (site.getID() != catalog.getSiteID()) {
					site = SiteUtil.getDAO(catalog.getSiteID());
					String siteURL = site.getURL();
					if (StringUtil.isNotNull(platformID) && !"pc".equals(platformID)) {
						IPublishPlatform platform = PublishPlatformService.getInstance().get(platformID);
						siteURL = platform.getSitePublishUrl(catalog.getSiteID());
					}
					if (!siteURL.endsWith("/"))
						siteURL += "/";
					return getContentLink(content.getContentDAO(), siteURL);
				} else {
					return getContentLink(content.getContentDAO(), site.getURL());
				}
			}
		} else {
			ZCCatalog catalog = CatalogUtil.getDAO(iu.getCatalogID());
			if (catalog == null)
				return "";
			// This call goes back into getCatalogLink, so a catalog whose URL points to another
			// catalog resolves through that catalog's own link rules.
			return getCatalogLink(catalog, false, platformID);
		}
	}
}
