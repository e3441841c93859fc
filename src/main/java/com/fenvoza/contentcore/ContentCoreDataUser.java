/*
 * Plugs the content core into site and catalog lifecycle events: it deletes, exports, imports and
 * moves the rows of sites, catalogs, contents, resources and templates. Export writes each table
 * to the given file in pages of 500, in the order site, catalogs, contents, resources, templates,
 * interactive templates. Import gets one DataTable per call and gives every row a new ID. It
 * records old-to-new IDs in the shared map under keys such as "ZCSite.ID". Later tables read those
 * records through setChangeData, so a table's mapping must be filled before a table that refers to
 * it is imported.
 */
package com.fenvoza.contentcore;

import com.fenvoza.contentcore.bl.CoreDataUserBL;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.platform.util.OrderUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCContentLog;
import com.fenvoza.schema.ZCContentNote;
import com.fenvoza.schema.ZCDefaultTemplate;
import com.fenvoza.schema.ZCInteractiveTemplate;
import com.fenvoza.schema.ZCPlatformProperty;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZCTemplate;

import java.io.RandomAccessFile;

public class ContentCoreDataUser extends AbstractCoreDataUser {
	public static final String ID = "ContentCoreDataUser";
	/**
	 * Tables this handler claims for site data transfer. getTableNames returns this same array, so
	 * a caller that changes it changes it for every instance.
	 */
	private static final String[] tableNames = { "ZCSite", "ZCCatalog", "ZCContent", "ZCResources", "ZCTemplate",
			"ZCInteractiveTemplate" };

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return Lang.get("Contentcore.ContentCoreDataUser");
	}

	public String[] getTableNames() {
		return tableNames;
	}

	/**
	 * Removes everything under the site inside the given transaction: templates, default
	 * templates, interactive templates, platform properties, resources, logs, notes, contents, and
	 * catalogs last. Each table is counted first and then handled in pages of 500, visiting page
	 * indexes from getStartIndex(total, 500) down to 0.
	 */
	public void onSiteDelete(ZCSite site, Transaction tran) {
		int total;
		// 删除模板
		total = new Q("select count(1) from ZCTemplate where SiteID=?", site.getID()).executeInt();
		for (int i = getStartIndex(total, 500); i >= 0; i--) {
			DAOSet<ZCTemplate> set = new ZCTemplate().query(new Q("where SiteID=?", site.getID()), 500, i);
			tran.deleteAndBackup(set);
		}
		// 删除通用的默认模板
		total = new Q("select count(1) from ZCDefaultTemplate where SiteID=?", site.getID()).executeInt();
		for (int i = getStartIndex(total, 500); i >= 0; i--) {
			DAOSet<ZCDefaultTemplate> set = new ZCDefaultTemplate().query(new Q("where SiteID=?", site.getID()), 500,
					i);
			tran.deleteAndBackup(set);
		}
		// 删除交互模板
		total = new Q("select count(1) from ZCInteractiveTemplate where SiteID=?", site.getID()).executeInt();
		for (int i = getStartIndex(total, 500); i >= 0; i--) {
			DAOSet<ZCInteractiveTemplate> set = new ZCInteractiveTemplate()
					.query(new Q("where SiteID=?", site.getID()), 500, i);
			tran.deleteAndBackup(set);
		}
		// 删除平台属性值
		total = new Q("select count(1) from ZCPlatformProperty where SiteID=?", site.getID()).executeInt();
		for (int i = getStartIndex(total, 500); i >= 0; i--) {
			DAOSet<ZCPlatformProperty> set = new ZCPlatformProperty().query(new Q("where SiteID=?", site.getID()), 500,
					i);
			tran.deleteAndBackup(set);
		}
		// 删除站点资源
		total = new Q("select count(1) from ZCResources where SiteID=?", site.getID()).executeInt();
		for (int i = getStartIndex(total, 500); i >= 0; i--) {
			DAOSet<ZCResources> set = new ZCResources().query(new Q("where SiteID=?", site.getID()), 500, i);
			tran.deleteAndBackup(set);
		}
		// 删除内容日志
		total = new Q("select count(1) from ZCContentLog where SiteID=?", site.getID()).executeInt();
		for (int i = getStartIndex(total, 500); i >= 0; i--) {
			DAOSet<ZCContentLog> set = new ZCContentLog().query(new Q("where SiteID=?", site.getID()), 500, i);
			tran.deleteAndBackup(set);
		}
		// 删除内容批注
		total = new Q("select count(1) from ZCContentNote where SiteID=?", site.getID()).executeInt();
		for (int i = getStartIndex(total, 500); i >= 0; i--) {
			DAOSet<ZCContentNote> set = new ZCContentNote().query(new Q("where SiteID=?", site.getID()), 500, i);
			tran.deleteAndBackup(set);
		}
		// 删除内容
		total = new Q("select count(1) from ZCContent where SiteID=?", site.getID()).executeInt();
		for (int i = getStartIndex(total, 500); i >= 0; i--) {
			DAOSet<ZCContent> set = new ZCContent().query(new Q("where SiteID=?", site.getID()), 500, i);
			for (ZCContent dao : set) {
				IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
				// A row whose content type is not registered is logged and skipped, so it stays in
				// ZCContent.
				if (ct == null) {
					LogUtil.warn("删除站点内容是发现未注册内容类型：" + dao.getContentTypeID());
					continue;
				}
				IContent content = ct.loadContent(dao, null);
				content.setTransaction(tran);
				content.delete();
			}
		}
		// 删除栏目
		total = new Q("select count(1) from ZCCatalog where SiteID=?", site.getID()).executeInt();
		for (int i = getStartIndex(total, 500); i >= 0; i--) {
			DAOSet<ZCCatalog> set = new ZCCatalog().query(new Q("where SiteID=?", site.getID()), 500, i);
			tran.deleteAndBackup(set);
		}
	}

	public void onSiteCreate(ZCSite site, Transaction tran) {
	}

	/**
	 * Handles one table per call, matched by name ignoring case. A table name not matched here is
	 * ignored. For each row the old ID is stored against the new one, so later tables can rewrite
	 * their references.
	 */
	public void onDataImport(Mapx<String, Mapx<String, String>> map, String tableName, DataTable dt, Transaction tran) {
		int total = dt.getRowCount();
		if (tableName.equalsIgnoreCase("ZCSite")) {
			Mapx<String, String> siteIDs = new Mapx<String, String>();
			map.put("ZCSite.ID", siteIDs);
			for (DataRow dr : dt) {
				String oldID = dr.getString("ID");
				dr.set("ID", NoUtil.getMaxID("SiteID", total));
				dr.set("OrderFlag", OrderUtil.getDefaultOrder());
				// 父站点不存在时，ParentID取为0
				long parentID = dr.getLong("ParentID");
				// A positive ParentID is kept only if that site already exists in the database.
				// Otherwise the imported site becomes top-level.
				if(parentID>0){
					ZCSite parentSite=SiteUtil.getDAO(parentID);
					if(parentSite==null){
						dr.set("ParentID", 0);
					}
				}
				siteIDs.put(oldID, dr.getString("ID"));
			}
			CoreDataUserBL.importDataTable(ZCSite.class, dt, tran);
		} else if (tableName.equalsIgnoreCase("ZCCatalog")) {
			Mapx<String, String> catalogIDs = new Mapx<String, String>();
			map.put("ZCCatalog.ID", catalogIDs);
			Mapx<String, String> catalogInnerCodes = new Mapx<String, String>();
			map.put("ZCCatalog.InnerCode", catalogInnerCodes);
			// Sorting by InnerCode (a parent's code starts its children's) maps parent inner codes
			// before their children need them.
			dt.sort("InnerCode", "asc");
			for (DataRow dr : dt) {
				String oldID = dr.getString("ID");
				String oldInnerCode = dr.getString("InnerCode");
				String newInnerCode = "";
				if (dr.getLong("ParentID") == 0) {
					newInnerCode = CatalogUtil.createCatalogInnerCode(null);
				} else {
					// The parent's old code is the child's code minus its last 6 characters, for
					// example "000001000002" gives "000001". A code shorter than 6 characters
					// would make substring throw.
					String parentInnerCode = oldInnerCode.substring(0, oldInnerCode.length() - 6);
					newInnerCode = CatalogUtil.createCatalogInnerCode(catalogInnerCodes.get(parentInnerCode));
				}
				dr.set("ID", NoUtil.getMaxID("CatalogID", total));
				dr.set("InnerCode", newInnerCode);
				catalogIDs.put(oldID, dr.getString("ID"));
				catalogInnerCodes.put(oldInnerCode, newInnerCode);
				// 如果类型为转向栏目的 将URL改为空
				if ("Link".equals(dr.getString("Type"))) {
					dr.set("URL", "");
				}
			}
			// Top-level catalogs have ParentID 0. Mapping "0" to itself lets the strict ParentID
			// check below pass for them.
			map.get("ZCCatalog.ID").put("0", "0");// 父ID有可能为0
			Mapx<String, VerifyMapping> mapping = new Mapx<String, VerifyMapping>();
			mapping.put("SiteID", new VerifyMapping("ZCSite.ID", true));
			mapping.put("ParentID", new VerifyMapping("ZCCatalog.ID", true));
			// Rewrites SiteID and ParentID through the mappings recorded for ZCSite and ZCCatalog.
			// The true flag marks each column's mapping as strictly checked.
			setChangeData(map, dt, mapping);
			CoreDataUserBL.importDataTable(ZCCatalog.class, dt, tran);
		} else if (tableName.equalsIgnoreCase("ZCContent")) {
			Mapx<String, String> contentIDs = new Mapx<String, String>();
			map.put("ZCContent.ID", contentIDs);
			// All new IDs are assigned in a first pass, so the second pass can resolve a CopyID
			// that points at any row of this table, wherever that row appears.
			for (DataRow dr : dt) {
				String oldID = dr.getString("ID");
				dr.set("ID", NoUtil.getMaxID("DocID", total));
				contentIDs.put(oldID, dr.getString("ID"));
			}
			// 处理内容复制的ID
			for (DataRow dr : dt) {
				String copyID = dr.getString("CopyID");
				if (StringUtil.isNotEmpty(copyID)) {
					// A CopyID is looked up only among the contents of this same import.
					dr.set("CopyID", contentIDs.get(copyID));
				}
			}
			Mapx<String, VerifyMapping> mapping = new Mapx<String, VerifyMapping>();
			mapping.put("SiteID", new VerifyMapping("ZCSite.ID", true));
			mapping.put("CatalogID", new VerifyMapping("ZCCatalog.ID", true));
			mapping.put("CatalogInnerCode", new VerifyMapping("ZCCatalog.InnerCode", true));
			setChangeData(map, dt, mapping);
			CoreDataUserBL.importDataTable(ZCContent.class, dt, tran);
		} else if (tableName.equalsIgnoreCase("ZCResources")) {
			Mapx<String, String> resourcesIDs = new Mapx<String, String>();
			map.put("ZCResources.ID", resourcesIDs);
			for (DataRow dr : dt) {
				String oldID = dr.getString("ID");
				dr.set("ID", NoUtil.getMaxID("ZCResourcesID", total));
				resourcesIDs.put(oldID, dr.getString("ID"));
			}
			Mapx<String, VerifyMapping> mapping = new Mapx<String, VerifyMapping>();
			mapping.put("SiteID", new VerifyMapping("ZCSite.ID", true));
			// 栏目ID可能为0，也可能不在导入的数据中，因此不强制校验
			mapping.put("CatalogID", new VerifyMapping("ZCCatalog.ID", false));
			mapping.put("CatalogInnerCode", new VerifyMapping("ZCCatalog.InnerCode", false));
			setChangeData(map, dt, mapping);
			CoreDataUserBL.importDataTable(ZCResources.class, dt, tran);
		} else if (tableName.equalsIgnoreCase("ZCTemplate")) {
			Mapx<String, String> templateIDs = new Mapx<String, String>();
			map.put("ZCTemplate.ID", templateIDs);
			for (DataRow dr : dt) {
				String oldID = dr.getString("ID");
				dr.set("ID", NoUtil.getMaxID("TemplateID", total));
				templateIDs.put(oldID, dr.getString("ID"));
			}
			Mapx<String, VerifyMapping> mapping = new Mapx<String, VerifyMapping>();
			mapping.put("SiteID", new VerifyMapping("ZCSite.ID", true));
			setChangeData(map, dt, mapping);
			CoreDataUserBL.importDataTable(ZCTemplate.class, dt, tran);
		} else if (tableName.equalsIgnoreCase("ZCInteractiveTemplate")) {
			Mapx<String, String> interactiveTemplateIDs = new Mapx<String, String>();
			map.put("ZCInteractiveTemplate.ID", interactiveTemplateIDs);
			for (DataRow dr : dt) {
				String oldID = dr.getString("ID");
				dr.set("ID", NoUtil.getMaxID("InteractiveTempID", total));
				interactiveTemplateIDs.put(oldID, dr.getString("ID"));
			}
			Mapx<String, VerifyMapping> mapping = new Mapx<String, VerifyMapping>();
			mapping.put("SiteID", new VerifyMapping("ZCSite.ID", true));
			setChangeData(map, dt, mapping);
			CoreDataUserBL.importDataTable(ZCInteractiveTemplate.class, dt, tran);
		}
	}

	/**
	 * Imports contents into one existing catalog rather than a whole site. Other table names are
	 * ignored.
	 */
	public void onCatalogDataImport(Mapx<String, Mapx<String, String>> map, ZCCatalog catalog, String tableName, DataTable dt,
			Transaction tran) {
		if (tableName.equalsIgnoreCase("ZCContent")) {

			// The four mappings are created if absent, so a catalog-only import leaves the same
			// map keys as a site import for later handlers. This happens even when dt is empty.
			if (map.get("ZCContent.ID") == null) {
				map.put("ZCContent.ID", new Mapx<String, String>());
			}
			if (map.get("ZCCatalog.ID") == null) {
				map.put("ZCCatalog.ID", new Mapx<String, String>());
			}
			if (map.get("ZCCatalog.InnerCode") == null) {
				map.put("ZCCatalog.InnerCode", new Mapx<String, String>());
			}
			if (map.get("ZCSite.ID") == null) {
				map.put("ZCSite.ID", new Mapx<String, String>());
			}
			if (dt == null || dt.getRowCount() <= 0) {
				return;
			}
			// Only the first row's ContentTypeID is compared with the catalog's type. On a
			// mismatch an error is recorded and nothing is imported.
			if (!catalog.getContentType().equals(dt.get(0).getString("ContentTypeID"))) {
				Errorx.addError("栏目的内容类型不匹配!");
				return;
			}
			for (DataRow dr : dt) {
				String oldID = dr.getString("ID");
				dr.set("ID", NoUtil.getMaxID("DocID", dt.getRowCount()));
				// Whatever site or catalog the rows came from, they are placed in the target
				// catalog's site, ID and inner code.
				dr.set("SiteID", catalog.getSiteID());
				dr.set("CatalogID", catalog.getID());
				dr.set("CatalogInnerCode", catalog.getInnerCode());
				// An empty Attribute becomes 0.
				if (ObjectUtil.empty(dr.get("Attribute"))) {
					dr.set("Attribute", 0);
				}
				map.get("ZCContent.ID").put(oldID, dr.getString("ID"));
			}
			CoreDataUserBL.importDataTable(ZCContent.class, dt, tran);
		}
	}

	/**
	 * Writes one site's rows to braf. Each table is counted, then fetched in pages of 500 while i
	 * * 500 < total. For example, 1201 rows give pages 0, 1 and 2, the last holding 201 rows. No
	 * page is read when the count is 0.
	 */
	public void onDataExport(long siteID, RandomAccessFile braf) {
		// 站点
		Q qbSite = new Q("select * from ZCSite where ID=?", siteID);
		DataTable dtSite = qbSite.fetch();
		CoreDataUserBL.writeToBraf(dtSite, ZCSite.class, braf);
		// 栏目
		Q qbCatalog = new Q("select * from ZCCatalog where SiteID=?", siteID);
		int catalogTotal = new Q("select count(1) from ZCCatalog where SiteID=?", siteID).executeInt();
		for (int i = 0; i * 500 < catalogTotal; i++) {
			DataTable dt = qbCatalog.fetch(500, i);
			CoreDataUserBL.writeToBraf(dt, ZCCatalog.class, braf);
		}
		// 内容
		Q qbContent = new Q("select * from ZCContent where SiteID=?", siteID);
		int contentTotal = new Q("select count(1) from ZCContent where SiteID=?", siteID).executeInt();
		for (int i = 0; i * 500 < contentTotal; i++) {
			DataTable dt = qbContent.fetch(500, i);
			CoreDataUserBL.writeToBraf(dt, ZCContent.class, braf);
		}
		// 站点资源
		Q qbResource = new Q("select * from ZCResources where SiteID=?", siteID);
		int totalResource = new Q("select count(1) from ZCResources where SiteID=?", siteID).executeInt();
		for (int i = 0; i * 500 < totalResource; i++) {
			DataTable dt = qbResource.fetch(500, i);
			CoreDataUserBL.writeToBraf(dt, ZCResources.class, braf);
		}
		// 模板
		Q qbTemplate = new Q("select * from ZCTemplate where SiteID=?", siteID);
		int templateTotal = new Q("select count(1) from ZCTemplate where SiteID=?", siteID).executeInt();
		for (int i = 0; i * 500 < templateTotal; i++) {
			DataTable dt = qbTemplate.fetch(500, i);
			CoreDataUserBL.writeToBraf(dt, ZCTemplate.class, braf);
		}
		//交互模版
		Q qbInteractiveTemplate = new Q("select * from ZCInteractiveTemplate where SiteID=?", siteID);
		int interactiveTemplateTotal = new Q("Select count(1) from ZCInteractiveTemplate where SiteID=?",
				siteID).executeInt();
		for (int i = 0; i * 500 < interactiveTemplateTotal; i++) {
			DataTable dt = qbInteractiveTemplate.fetch(500, i);
			CoreDataUserBL.writeToBraf(dt, ZCInteractiveTemplate.class, braf);
		}
	}

	/**
	 * Removes rows of the catalog and of every catalog whose inner code starts with its own, that
	 * is, all its descendants, through the LIKE prefix match. Resources, logs and notes are
	 * deleted with backup in pages of 100. Contents are then deleted one by one through their
	 * content type.
	 */
	public void onCatalogDelete(ZCCatalog catalog, Transaction tran) {
		DAOSet<?> set;
		int pageSize = 100;
		int count = 0;
		count = new Q("select count(1) from ZCResources where CatalogInnerCode like ?",
				catalog.getInnerCode() + "%").executeInt();
		for (int i = 0; i * pageSize < count; i++) {
			set = new ZCResources().query(new Q("where CatalogInnerCode like ?", catalog.getInnerCode() + "%"),
					pageSize, i);
			tran.deleteAndBackup(set);
		}
		count = new Q("select count(1) from ZCContentLog where CatalogInnerCode like ?", catalog.getInnerCode() + "%")
				.executeInt();
		for (int i = 0; i * pageSize < count; i++) {
			set = new ZCContentLog().query(new Q("where CatalogInnerCode like ?", catalog.getInnerCode() + "%"),
					pageSize, i);
			tran.deleteAndBackup(set);
		}
		count = new Q("select count(1) from ZCContentNote where CatalogInnerCode like ?", catalog.getInnerCode() + "%")
				.executeInt();
		for (int i = 0; i * pageSize < count; i++) {
			set = new ZCContentNote().query(new Q("where CatalogInnerCode like ?", catalog.getInnerCode() + "%"),
					pageSize, i);
			tran.deleteAndBackup(set);
		}

		count = new Q("select count(1) from ZCContent where CatalogInnerCode like ?", catalog.getInnerCode() + "%")
				.executeInt();
		for (int i = 0; i * pageSize < count; i++) {
			set = new ZCContent().query(new Q("where CatalogInnerCode like ?", catalog.getInnerCode() + "%"), pageSize,
					i);
			for (ZCContent dao : (DAOSet<ZCContent>) set) {
				// Here the content type comes from the content's catalog, not from the content
				// row. A content whose catalog cannot be found is skipped silently.
				ZCCatalog c = CatalogUtil.getDAO(dao.getCatalogID());
				if (c == null) {
					continue;
				}
				IContentType ct = ContentTypeService.getContentType(c.getContentType());
				if (ct == null) {
					LogUtil.warn("删除站点内容是发现未注册内容类型：" + c.getContentType());
					continue;
				}
				IContent content = ct.loadContent(dao, null);
				content.setTransaction(tran);
				content.delete();
			}
		}
	}

	/**
	 * Points contents filed under exactly oldInnerCode, with no descendant codes, at the catalog's
	 * current inner code. Each is saved in pages of 100 through tran.update.
	 */
	public void onCatalogMove(ZCCatalog catalog, String oldInnerCode, Transaction tran) {
		int pageSize = 100;
		int count = new Q("select count(1) from ZCContent where CatalogInnerCode=?", oldInnerCode).executeInt();
		for (int i = 0; i * pageSize < count; i++) {
			DAOSet<ZCContent> set = new ZCContent().query(new Q("where CatalogInnerCode=?", oldInnerCode), pageSize, i);
			for (ZCContent dao : set) {
				dao.setCatalogInnerCode(catalog.getInnerCode());
				// The top catalog is the first 6-character level of the new code, for example
				// "000003000001" gives "000003". The new inner code must be at least 6 characters
				// long.
				dao.setTopCatalog(catalog.getInnerCode().substring(0, 6));
			}
			tran.update(set);
		}
	}

	public void onCatalogCreate(ZCCatalog catalog, Transaction tran) {
	}

	public void onCatalogEdit(ZCCatalog catalog, Transaction tran) {

	}

	public void onCatalogMerge(ZCCatalog source, ZCCatalog target, Transaction tran) {
	}

	@Override
	public void onCatalogDataExport(long catalogID, Q wherePart, RandomAccessFile braf) {
		Q qbCatalog;
		Q qbContent;
		Q qbResource;
		try {
			// 栏目
			qbCatalog = new Q("select * from ZCCatalog where ID=?", catalogID);
			int catalogTotal = new Q("select count(1) from ZCCatalog where ID=?", catalogID).executeInt();
			for (int i = 0; i * 500 < catalogTotal; i++) {
				DataTable dt = qbCatalog.fetch(500, i);
				// ConfigProps on fetched row i is overwritten with two spaces before writing, so
				// the catalog's config properties are not exported.
				dt.set(i, "ConfigProps", "  ");
				CoreDataUserBL.writeToBraf(dt, ZCCatalog.class, braf);
			}
			// 内容
			qbContent = new Q("select * from ZCContent b where b.catalogID=? ", catalogID);
			Q qbContentCount = new Q("select count(1) from ZCContent b  where b.catalogID=? ", catalogID);
			if (ObjectUtil.notEmpty(wherePart)) {
				// The same extra condition is added to both the data query and the count query, so
				// the page loop covers exactly the filtered rows.
				qbContent.addPart(wherePart);
				qbContentCount.addPart(wherePart);
			}
			int contentTotal = qbContentCount.executeInt();
			for (int i = 0; i * 500 < contentTotal; i++) {
				DataTable dt = qbContent.fetch(500, i);
				CoreDataUserBL.writeToBraf(dt, ZCContent.class, braf);
			}
			// 站点资源
			qbResource = new Q("select * from ZCResources where CatalogID=?", catalogID);
			int totalResource = new Q("select count(1) from ZCResources where CatalogID=?", catalogID)
					.executeInt();
			for (int i = 0; i * 500 < totalResource; i++) {
				DataTable dt = qbResource.fetch(500, i);
				CoreDataUserBL.writeToBraf(dt, ZCResources.class, braf);
			}
		} catch (Exception e) {
			// Any exception is rethrown unchanged.
			throw e;
		}
	}
}
