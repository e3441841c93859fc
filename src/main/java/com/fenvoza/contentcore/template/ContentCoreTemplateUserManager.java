/*
 * Lists the sites or catalogs that use a template file, for one site and publish platform. The
 * template's configured type picks the lookup: site index templates are checked against the site's
 * index template, catalog index templates against catalog rows, and any other type against catalog
 * detail or list templates. On platforms other than pc, site index and detail or list lookups read
 * platform-specific settings. Each match becomes a TemplateUser tagged with this manager's ID.
 */
package com.fenvoza.contentcore.template;

import com.fenvoza.contentcore.ContentCorePlugin;
import com.fenvoza.contentcore.ITemplateUserManager;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.template.exception.TemplateCompileException;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCPlatformProperty;
import com.fenvoza.staticize.template.TemplateInstance;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 内容系统的模板使用关系查询器
 */
public class ContentCoreTemplateUserManager implements ITemplateUserManager {
	public static final String ID = "ContentCoreTemplateUserManager";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public List<TemplateUser> findTemplateUsers(String fileName, long siteID, String platformID) {
		// An empty file name returns null, not an empty list.
		if (ObjectUtil.empty(fileName)) {
			return null;
		}
		// The template is found by its full path under the platform's publish root, while the site
		// and catalog columns are compared with the bare file name.
		String fullName = PublishPlatformUtil.getPublishPlatformRoot(siteID, platformID) + fileName;
		List<TemplateUser> list = new ArrayList<TemplateUser>();
		try {
			TemplateInstance template = ContentCorePlugin.getStaticizeContext().getTemplateManager().find(fullName);
			// A template that cannot be found also gives null, so callers must handle both null
			// and an empty list.
			if (template == null) {
				return null;
			}
			if (template.getConfig().getType().equals("SiteIndex")) {
				// Taken when a platform ID is given and "pc" does not end with it; otherwise the
				// site row's own index template is compared.
				if (StringUtil.isNotNull(platformID) && !"pc".endsWith(platformID)) {
					if (fileName.equals(PublishPlatformUtil.getSiteIndexTemplate(siteID, platformID))) {
						TemplateUser tu = new TemplateUser(ID, siteID + "", "@{Contentcore.Site}", SiteUtil.getDAO(siteID).getName());
						list.add(tu);
					}
				} else {
					if (SiteUtil.getDAO(siteID).getIndexTemplate().equals(fileName)) {
						TemplateUser tu = new TemplateUser(ID, siteID + "", "@{Contentcore.Site}", SiteUtil.getDAO(siteID).getName());
						list.add(tu);
					}
				}
			} else if (template.getConfig().getType().equals("CatalogIndex")) {
				ZCCatalog catalog = new ZCCatalog();
				catalog.setSiteID(siteID);
				catalog.setIndexTemplate(fileName);
				// The query runs on an example row holding only the site ID and the file name as
				// index template.
				DAOSet<ZCCatalog> set = catalog.query();
				for (ZCCatalog c : set) {
					TemplateUser tu = new TemplateUser(ID, c.getID() + "", "@{Contentcore.Catalog}", c.getName());
					list.add(tu);
				}
			} else {
				if (StringUtil.isNotNull(platformID) && !"pc".endsWith(platformID)) {
					// CatalogID > 0 keeps only catalog-level platform rows; each row's catalog
					// name is then loaded one at a time.
					DAOSet<ZCPlatformProperty> set = new ZCPlatformProperty().query(new Q( //
							"where SiteID=? and (DetailTemplate=? or ListTemplate=? ) and PlatformID=? and CatalogID > 0",//
							siteID, fileName, fileName, platformID));
					for (ZCPlatformProperty schema : set) {// TODO 需要批量查询性能优化
						TemplateUser tu = new TemplateUser(ID, schema.getCatalogID() + "", "@{Contentcore.Catalog}",
								CatalogUtil.getDAO(schema.getCatalogID()).getName());
						list.add(tu);
					}
				} else {
					DAOSet<ZCCatalog> set = new ZCCatalog().query(new Q( //
							"where SiteID=? and (DetailTemplate=? or ListTemplate=?)", //
							siteID, fileName, fileName));
					for (ZCCatalog c : set) {
						TemplateUser tu = new TemplateUser(ID, c.getID() + "", "@{Contentcore.Catalog}", c.getName());
						list.add(tu);
					}
				}
			}
		} catch (TemplateCompileException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return list;
	}

}
