package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ChildTab;
import com.fenvoza.contentcore.ICatalogPrivItem;
import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.ICoreDataUser;
import com.fenvoza.contentcore.bl.CatalogBL;
import com.fenvoza.contentcore.bl.ContentBL;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.bl.TemplateLogBL;
import com.fenvoza.contentcore.code.CatalogStatus;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.property.PropertyInvalidException;
import com.fenvoza.contentcore.property.PropertyService;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.property.impl.CatalogUndoEnable;
import com.fenvoza.contentcore.property.impl.ContentTitleCheckType;
import com.fenvoza.contentcore.resource.ResourceRelaBL;
import com.fenvoza.contentcore.resource.ResourceUtil;
import com.fenvoza.contentcore.service.CatalogPrivService;
import com.fenvoza.contentcore.service.CatalogTypeService;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.CoreDataUserService;
import com.fenvoza.contentcore.service.OperationTypeService;
import com.fenvoza.contentcore.service.SitePrivService;
import com.fenvoza.contentcore.util.CatalogTree;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.contentcore.util.ContentUtil;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.annotation.Verify;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.collection.Treex;
import com.fenvoza.framework.data.BlockingTransaction;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataColumn;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendItemConfig;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.extend.plugin.PluginConfig;
import com.fenvoza.framework.extend.plugin.PluginManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.orm.ZDTParser;
import com.fenvoza.framework.security.LicenseInfo;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.framework.thirdparty.commons.ArrayUtils;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.ui.control.TreeAction;
import com.fenvoza.framework.ui.control.UploadAction;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.ChineseSpelling;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.config.AppDataPath;
import com.fenvoza.platform.service.EventTypeService;
import com.fenvoza.platform.util.OrderUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCDefaultTemplate;
import com.fenvoza.schema.ZCPlatformProperty;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZDPrivilege;
import com.fenvoza.search.index.SingleIndexer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 目录管理后台交互类 */
@Alias("Catalog")
public class CatalogUI extends UIFacade {
	/** 编辑工作区内容树绑定 */
	@Priv
	public void bindEditorTree(TreeAction ta) {
		// Tree binding is handed to a new EditorWorkspaceUI, so this alias and the editor
		// workspace produce the same tree.
		new EditorWorkspaceUI().bindTree(ta);
	}

	/** 站点目录树，累加指定父ID节点的子节点 */
	@Priv
	public void bindSiteCatalogTree(TreeAction ta) {
		// ParentID arrives either as "SiteID_<n>" for a site node or as a plain catalog ID, so the
		// prefix decides which kind of node is being expanded.
		String sitePre = "SiteID_";
		String name = $V("Name");
		String path = $V("Path");
		String pID = $V("ParentID");
		DataTable bindDT = null;
		long siteID = 0;
		long parentID = 0;

		if (StringUtil.isNotEmpty(pID)) {
			if (pID.startsWith(sitePre)) {
				// For example "SiteID_3" is split on "_" and element 1 gives siteID 3, while "42"
				// gives parentID 42 and leaves siteID at 0.
				siteID = Long.parseLong(StringUtil.splitEx(pID, "_")[1]);
			} else {
				parentID = Long.parseLong(pID);
			}
		}
		if (parentID <= 0) {// prarentID都当作站点ID
			// When a site node is expanded, that site's top-level catalogs come first in bindDT,
			// and its child sites are unioned in below.
			if (siteID > 0) {
				bindDT = loadCatalog(ta, siteID, 0, sitePre);
			}
			// siteID is passed as the parent filter, so with no site given every permitted site is
			// listed, and with site 3 only sites whose ParentID is 3 are listed.
			DataTable siteDT = loadSites(siteID, name, path);

			// Each listed site contributes its own top-level catalogs plus one synthetic row for
			// the site itself, which those catalogs were re-parented under in loadCatalog.
			for (DataRow siteDR : siteDT) {
				long id = siteDR.getLong("ID");
				DataTable dt = loadCatalog(ta, id, 0, sitePre);
				// The synthetic row is sized to the catalog table's column count so it fits that
				// table's schema, and every column not set below stays null.
				DataRow dr = new DataRow(dt, new Object[dt.getColumnCount()]);
				dr.set("ID", sitePre + id);
				dr.set("ParentID", sitePre + siteDR.getLong("ParentID"));
				dr.set("Name", siteDR.get("Name"));
				dr.set("Icon", siteDR.get("Icon"));
				// Site rows can't be checked; only catalog rows are selectable in this tree.
				dr.set("ChkDisabled", "true");
				dt.insertRow(dr, 0);
				// The first site's table is cloned to start the result and later ones are unioned
				// into it; bindDT may already hold the expanded site's catalogs from the step
				// above.
				if (bindDT == null) {
					bindDT = dt.clone();
				} else {
					bindDT.union(dt);
				}
			}
		} else {
			// Expanding a catalog node passes siteID 0, so only rows whose ParentID is 0 would be
			// re-parented under "SiteID_0".
			bindDT = loadCatalog(ta, 0, parentID, sitePre);
		}
		// With no SiteID in ParentID and no site passing the privilege filter, bindDT is still
		// null here, so an empty table is bound instead.
		if (bindDT == null) {
			bindDT = new DataTable();
		}

		ta.setRootText(Lang.get("Contentcore.AllSite"));
		ta.bindData(bindDT);
	}

	/**
	 * Returns sites with ID, ParentID, Name and an Icon column, keeping only those the user holds
	 * the site privilege for.
	 */
	private DataTable loadSites(long parentID, String name, String path) {
		Q qb = new Q("select ID,ParentID,Name from zcsite where 1=1 ");
		// The count is taken before any condition is appended, so it covers every row of zcsite
		// regardless of the filters below.
		int total = DBUtil.getCount(qb);

		if (LicenseInfo.getOtherLimit() > 0 && total > LicenseInfo.getOtherLimit()) {// 根据授权信息限制站点个数
			LogUtil.info("超出了授权的站点数!");
			System.exit(0);
		}

		// Filters are optional and combine with AND: ParentID only when positive, Name as a
		// substring match, and Path as an exact match.
		if (parentID > 0) {
			qb.append(" and ParentID=?", parentID);
		}
		if (StringUtil.isNotEmpty(name)) {
			qb.append(" and Name like ?", "%" + name + "%");
		}
		if (StringUtil.isNotEmpty(path)) {
			qb.append(" and Path=?", path);
		}
		qb.append(" order by orderflag");
		DataTable dt = qb.fetch();
		// Privilege is checked per row in memory after the fetch, so ordering by orderflag
		// survives but the row count can shrink.
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr) {
				return SitePrivService.hasPriv(dr.getLong("id"), "com.fenvoza.cms.Site.");
			}
		});

		// Every site row gets the same fixed icon path.
		dt.insertColumn("Icon", "icons/icon040a1.png");
		return dt;
	}

	/**
	 * Builds one level of catalog rows for the site pickers, marking which rows are disabled and
	 * which are pre-checked.
	 */
	private DataTable loadCatalog(TreeAction ta, long siteID, long parentID, String sitePre) {
		CatalogTree ct = new CatalogTree();
		ct.setSiteID(siteID);
		ct.setParentID(parentID);
		ct.setContentType(ta.getParam("ContentType"));
		ct.setType(ta.getParam("Type"));
		// CheckedIDs is a comma-separated list such as "5,7", which checks rows 5 and 7.
		String checkedIds = $V("CheckedIDs");
		String[] idsArray = null;

		if (StringUtil.isNotEmpty(checkedIds)) {
			idsArray = checkedIds.split("\\,");
		}

		DataTable dt = ct.loadTreeTable(false);
		dt.insertColumn("ChkDisabled");
		dt.insertColumn("Checked");

		for (DataRow dr : dt) {
			// When the request names a ContentType, rows of any other content type are shown but
			// can't be checked.
			if (StringUtil.isNotNull($V("ContentType")) && !dr.getString("ContentType").equals($V("ContentType"))) {
				dr.set("ChkDisabled", "true");
			}
			// The catalog being edited (CatalogID) can't be chosen as its own target.
			if (dr.getLong("ID") == $L("CatalogID")) {
				dr.set("ChkDisabled", "true");
			}
			// Null is turned into an empty string so the client always gets a string in
			// ChkDisabled.
			if (dr.get("ChkDisabled") == null) {
				dr.set("ChkDisabled", "");
			}
			// IDs are compared as strings against the split list, so they must match exactly,
			// without spaces.
			if (idsArray != null && ArrayUtils.contains(idsArray, dr.getString("ID"))) {
				dr.set("Checked", true);
			}
			// Top-level rows are hung under the synthetic "SiteID_<siteID>" node that
			// bindSiteCatalogTree inserts for each site.
			if (dr.getLong("ParentID") == 0) {
				dr.set("ParentID", sitePre + siteID);
			}
		}
		// The returned table is replaced by one carrying a has-child flag per row, which the
		// client uses to show expand markers.
		dt = CatalogBL.addHasChildFlagToCatalogDT(dt);
		return dt;
	}

	/**
	 * 复制内容树
	 * 
	 * @param ta
	 */
	@Priv
	public void bindCopyContentTree(TreeAction ta) {
		CatalogTree ct = new CatalogTree();
		ct.setContentType(ta.getParam("ContentType"));
		ct.setParentID($L("ParentID"));
		ct.setType(ta.getParam("Type"));
		long siteID = $L("SiteID");
		// A SiteID of 0 means the current site from SiteBL is used.
		if (ObjectUtil.empty(siteID)) {
			ct.setSiteID(SiteBL.getCurrentSite());
		} else {
			ct.setSiteID(siteID);
		}
		String checkedIds = $V("CheckedIDs");
		String[] idsArray = null;
		if (StringUtil.isNotEmpty(checkedIds)) {
			idsArray = checkedIds.split("\\,");
		}
		DataTable dt = ct.loadTreeTable(false);
		dt.insertColumn("ChkDisabled");
		dt.insertColumn("Checked");

		// Same disable and check rules as loadCatalog, without re-parenting, because this tree is
		// rooted at a single site.
		for (DataRow dr : dt) {
			if (StringUtil.isNotNull($V("ContentType")) && !dr.getString("ContentType").equals($V("ContentType"))) {
				dr.set("ChkDisabled", "true");
			}
			if (dr.getLong("ID") == $L("CatalogID")) {
				dr.set("ChkDisabled", "true");
			}
			if (dr.get("ChkDisabled") == null) {
				dr.set("ChkDisabled", "");
			}
			if (idsArray != null && ArrayUtils.contains(idsArray, dr.getString("ID"))) {
				dr.set("Checked", true);
			}
		}
		dt = CatalogBL.addHasChildFlagToCatalogDT(dt);
		ta.setRootText(SiteUtil.getDAO(ct.getSiteID()).getName());
		ta.bindData(dt);
	}

	/** 生成目录树 */
	@Priv
	public void bindPublishTree(TreeAction ta) {
		CatalogTree ct = new CatalogTree();
		ct.setSiteID(SiteBL.getCurrentSite());
		ct.setParentID($L("ParentID"));

		// The flag passed to loadTreeTable differs from the pickers' false; this tree is filtered
		// by publish privilege below.
		DataTable dt = ct.loadTreeTable(true);
		dt.insertColumn("ChkDisabled");

		// The unfiltered table is kept in oldDt because dt is reassigned by the filter, and the
		// filter needs to scan every row for descendants.
		final DataTable oldDt = dt;
		// A row is kept if the user may publish it. Otherwise it is kept, with its checkbox
		// disabled, only when some descendant is publishable, so the path down to that descendant
		// stays visible.
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr) {
				boolean flag = false;
				if (!PrivCheck.check("com.fenvoza.cms.Catalog.Publish." + dr.getString("ID"))) {
					String innerCode = dr.getString("InnerCode");
					// Descendants are found by InnerCode prefix. For example, a row with InnerCode
					// 0001 and no right is kept, and disabled, when a row with InnerCode 00010002
					// has the right; rows with equal codes are not treated as descendants.
					for (DataRow childDR : oldDt) {
						String childInnerCode = childDR.getString("InnerCode");
						if (childInnerCode.startsWith(innerCode) && childInnerCode.length() > innerCode.length()
								&& PrivCheck.check("com.fenvoza.cms.Catalog.Publish." + childDR.getString("ID"))) {
							flag = true;
							dr.set("ChkDisabled", "true");
							break;
						}
					}
				} else {
					flag = true;
				}
				return flag;
			}

		});

		ta.setRootText(SiteUtil.getDAO(ct.getSiteID()).getName());
		ta.bindData(dt);
	}

	/** 合并栏目树 */
	@Priv("com.fenvoza.cms.Catalog.Merge.${CatalogID}")
	public void bindMergeCatalogTree(TreeAction ta) {
		// Merge target picker: site selection and disabling match bindCopyContentTree, but there
		// are no Checked or has-child columns.
		CatalogTree ct = new CatalogTree();
		ct.setContentType(ta.getParam("ContentType"));
		ct.setParentID($L("ParentID"));
		ct.setType(ta.getParam("Type"));
		long siteID = $L("SiteID");
		if (ObjectUtil.empty(siteID)) {
			ct.setSiteID(SiteBL.getCurrentSite());
		} else {
			ct.setSiteID(siteID);
		}
		DataTable dt = ct.loadTreeTable(false);
		dt.insertColumn("ChkDisabled");

		for (DataRow dr : dt) {
			if (StringUtil.isNotNull($V("ContentType")) && !dr.getString("ContentType").equals($V("ContentType"))) {
				dr.set("ChkDisabled", "true");
			}
			if (dr.getLong("ID") == $L("CatalogID")) {
				dr.set("ChkDisabled", "true");
			}
			if (dr.get("ChkDisabled") == null) {
				dr.set("ChkDisabled", "");
			}
		}

		ta.setRootText(SiteUtil.getDAO(ct.getSiteID()).getName());
		ta.bindData(dt);
	}

	/**
	 * 复制目录树
	 * 
	 * @param ta
	 */
	@Priv
	public void bindSimilarTree(TreeAction ta) {
		CatalogTree ct = new CatalogTree();
		ct.setContentType(ta.getParam("ContentType"));
		// Hidden catalogs are included, and ParentID 0 is not passed so the tree starts at the
		// site's top level.
		ct.setShowHiddenCatalog("Y");
		long parentID = $L("ParentID");
		if (parentID != 0) {
			ct.setParentID(parentID);
		}

		ct.setSiteID(SiteBL.getCurrentSite());
		DataTable dt = ct.loadTreeTable(true);
		// HasPri marks the rows the current user can edit; the rest are kept only as ancestors
		// needed to reach them.
		dt.insertColumn(new DataColumn("HasPri", 1));//当前用户是否有此目录的编辑权限
		DataTable result = dt;
		// The configured admin user sees the whole tree with every row marked; other users get a
		// reduced copy built in result.
		if (!User.getUserName().equals(AdminUserName.getValue())) {
			result = new DataTable();
			for (DataColumn dataColumn : dt.getDataColumns()) {
				result.insertColumn(dataColumn);
			}

			int size = dt.getRowCount();

			// rows keeps load order; pids maps each ID to its ParentID; hasPri collects editable
			// IDs; saveMap collects every ID to keep, editable or ancestor.
			Map<Long, DataRow> rows = new LinkedHashMap<Long, DataRow>(size);
			Map<Long, Long> pids = new HashMap<Long, Long>(size);
			Map<Long, Boolean> hasPri = new HashMap<Long, Boolean>(size);//需要添加的节点
			Set<Long> saveMap = new HashSet<Long>(size);//保留的节点

			for (DataRow dataRow : dt) {
				long id = dataRow.getLong("ID");
				long pid = dataRow.getLong("ParentID");
				rows.put(id, dataRow);
				pids.put(id, pid);
			}

			Privilege p = User.getPrivilege();

			// An ID already in saveMap was reached from a descendant and is skipped here; if it
			// holds the Edit right itself, hasPri already marked it during that walk.
			for (Map.Entry<Long, DataRow> entry : rows.entrySet()) {
				Long id = entry.getKey();
				if (saveMap.contains(id)) {
					continue;
				}
				if (p.hasPriv("com.fenvoza.cms.Catalog.Edit." + id)) {
					hasPri.put(id, true);
					saveMap.add(id);
					Long pid = pids.get(id);
					// Walks up from an editable row, keeping each ancestor. It stops at ParentID
					// 0, at a parent not in the loaded table (null), at a self-parented row, or at
					// an ancestor already kept. For example, with 1 parent of 2 parent of 3 and a
					// right only on 3, saveMap becomes {3,2,1} and hasPri {3}.
					while (pid != null && pid != 0 && !pid.equals(id) && !saveMap.contains(pid)) {
						if (p.hasPriv("com.fenvoza.cms.Catalog.Edit." + pid)) {
							hasPri.put(pid, true);
						}
						saveMap.add(pid);
						pid = pids.get(pid);
					}
				}
			}

			// If the user can edit nothing, an empty table with the copied columns is bound and no
			// root text is set.
			if (hasPri.size() == 0) {
				ta.bindData(result);
				return;
			}

			// saveMap can hold a parent ID that was never loaded, so rows.get returns null for it
			// and it is skipped.
			for (Long id : saveMap) {
				DataRow row = rows.get(id);
				if (row == null) {
					continue;
				}
				Boolean pri = hasPri.get(id);
				if (pri != null && pri) {
					row.set("HasPri", 1);
				}

				result.insertRow(row);
			}

			// saveMap is a HashSet with no order, so rows are sorted back into OrderFlag order.
			result.sort("OrderFlag", "asc");
		} else {
			for (DataRow row : result) {
				row.set("HasPri", 1);
			}
		}
		ta.setRootText(SiteUtil.getDAO(SiteBL.getCurrentSite()).getName());
		ta.bindData(result);
	}

	/** 管理后台目录树 */
	@Priv
	public void bindAdminTree(TreeAction ta) {
		CatalogTree ct = new CatalogTree();
		ct.setContentType(ta.getParam("ContentType"));
		ct.setShowHiddenCatalog("Y");
		// SearchKeyWord is handed to CatalogTree, so the keyword filtering happens there.
		ct.setSearchKeyWord(ta.getParam("SearchKeyWord"));
		long parentID = $L("ParentID");
		if (parentID != 0) {
			ct.setParentID(parentID);
		}

		ct.setSiteID(SiteBL.getCurrentSite());
		DataTable dt = ct.loadTreeTable(true);
		ta.setRootText(SiteUtil.getDAO(SiteBL.getCurrentSite()).getName());
		dt.insertColumn("ListURL");
		// Each row gets ListURL from its catalog type's admin URL, built from a ZCCatalog filled
		// with that row's values.
		for (DataRow dr : dt) {
			ICatalogType type = CatalogUtil.getCatalogType(dr.getLong("ID"));
			ZCCatalog catalog = new ZCCatalog();
			catalog.setValue(dr);
			dr.set("ListURL", type.getAdminURL(catalog));
		}
		ta.bindData(dt);
	}

	/** 获取数据的主数据的扩展tab列表 */
	@Priv("ContentCore.Catalog")
	public void getChildTabList(ListAction la) {
		long catalogID = $L("ID");
		List<ChildTab> list = null;
		// The tab list comes from the catalog's content type; ID 0 or a missing catalog falls back
		// to CatalogBL's default list.
		if (catalogID != 0) {
			ZCCatalog dao = CatalogUtil.getDAO(catalogID);
			if (dao != null) {
				String contentType = dao.getContentType();
				IContentType type = ContentTypeService.getContentType(contentType);
				list = type.getConfigURLList();
			}
		}
		if (list == null) {
			list = CatalogBL.defaultConfigURLList();
		}
		DataTable dt = new DataTable();
		dt.insertColumns("ID", "Name", "Url");
		// ID and Type default to empty strings so the placeholder replacement never inserts
		// "null".
		String id = $V("ID");
		id = id == null ? "" : id;
		String type = $V("Type");
		type = type == null ? "" : type;
		for (ChildTab child : list) {
			// {ID} and {Type} in each tab URL are replaced. For example, with ID 12,
			// "edit?ID={ID}" becomes "edit?ID=12".
			String url = StringUtil.replaceEx(child.getUrl(), "{ID}", id);
			url = StringUtil.replaceEx(url, "{Type}", type);
			dt.insertRow(child.getExtendItemID(), child.getExtendItemName(), url);
		}

		la.bindData(dt);
	}

	/** 初始化栏目信息 */
	@Priv("ContentCore.Catalog")
	public void init() {
		long catalogID = $L("ID");
		// The Edit right is checked even when ID is 0, in which case the checked privilege ends in
		// ".0".
		boolean hasCatalogEditPriv = PrivCheck.check("com.fenvoza.cms.Catalog.Edit." + catalogID);
		$S("HasCatalogEditPriv", hasCatalogEditPriv);
		if (catalogID != 0) {
			ZCCatalog dao = new ZCCatalog();
			dao.setID(catalogID);
			if (dao.fill()) {
				Mapx<String, Object> mapx = dao.toMapx();
				// Every catalog column is copied into Response first; the keys set below add to or
				// replace those values.
				Response.putAll(mapx);

				if (dao.getStatus() == CatalogStatus.Invisible) {
					$S("Invisible", "Y");
				}

				// An empty LogoFile shows a placeholder image, an absolute http(s) value is used
				// unchanged, and any other value is served through the site's preview path.
				if (StringUtil.isNull(dao.getLogoFile())) {
					$S("LogoSrc", "../platform/images/addpicture.png");
				} else {
					String coverpath = dao.getLogoFile();
					if (coverpath.toLowerCase().startsWith("http")) {
						$S("LogoSrc", coverpath);
					} else {
						coverpath = coverpath.substring(0, coverpath.lastIndexOf("."))
								+ "_120x120."
								+ FileUtil.getExtension(coverpath);
						// The preview source is "../preview/<site path>/<LogoFile>". For example,
						// site path "www" and logo "upload/a.png" give
						// "../preview/www/upload/a.png".
						$S("LogoSrc", "../preview/" + SiteUtil.getDAO(dao.getSiteID()).getPath() + "/"
								+ dao.getLogoFile());
						// ResourceID is returned only when a resource record exists for the logo's
						// path.
						ZCResources resource = ResourceUtil.getDAOByPath(dao.getLogoFile());
						if (ObjectUtil.notEmpty(resource)) {
							$S("ResourceID", resource.getID());
						}
					}

				}
				// Template type IDs come from the content type as resolved for the catalog's own
				// site.
				IContentType ct = ContentTypeService.getContentType(dao.getContentType(), dao.getSiteID());
				$S("DetailTemplateType", ct.getDetailTemplateTypeID());
				$S("ListTemplateType", ct.getListTemplateTypeID());
				if (dao.getParentID() != 0) {
					$S("PAlias", CatalogUtil.getDAO(dao.getParentID()).getAlias());
				}
				$S("SitePath", SiteUtil.getDAO(dao.getSiteID()).getPath());
				// When the catalog's type isn't registered, the screen still allows children, and
				// the other flags are not set.
				ICatalogType catalogType = CatalogTypeService.getInstance().get(dao.getType());
				if (!ObjectUtil.empty(catalogType)) {
					$S("CanHasChild", catalogType.canHasChild());
					$S("IsContentTypeFixed", catalogType.isContentTypeFixed());
					$S("CanMerge", catalogType.canMerge());
				} else {
					$S("CanHasChild", true);
				}

				if (StringUtil.isNotNull(dao.getURL())) {
					// The parsed URL is only used when parsing gave a non-empty result; a URL
					// pointing at a content item in this same catalog ticks the "link to first
					// content" option.
					InternalURLUtil.InternalURL internalURL = InternalURLUtil.parseInteralURL(dao.getURL());
					//设置点击“指向第一条”，前台复选框被选中
					if (ObjectUtil.notEmpty(internalURL) && StringUtil.isNotNull(String.valueOf(internalURL.getCatalogID()))) {
						if (dao.getID() == internalURL.getCatalogID()) {
							$S("LinkToFirstContentChecked", "true");
						}
					}
					// For internal URLs the display name CName shows the content type name and
					// title when a content ID is present, and otherwise the target catalog's name,
					// each with a not-found text as fallback.
					if (InternalURLUtil.isInteralURL(dao.getURL())) {
						long contentID = internalURL.getContentID();
						long catID = internalURL.getCatalogID();
						String type = internalURL.getContentType();
						if (ObjectUtil.notEmpty(contentID)) {
							IContentType contentType = ContentTypeService.getContentType(type);
							IContent content = contentType.loadContent(Long.valueOf(contentID));
							if (ObjectUtil.notEmpty(content.getTitle())) {
								$S("CName", LangUtil.decode(contentType.getExtendItemName()) + "："
										+ content.getTitle());
							} else {
								$S("CName", LangUtil.decode(contentType.getExtendItemName()) + "："
										+ Lang.get("ContentCore.ContentNotFound"));
							}
						} else {
							ZCCatalog catalog = CatalogUtil.getDAO(catID);
							if (catalog != null) {
								$S("CName", Lang.get("Contentcore.Catalog") + "：" + catalog.getName());
							} else {
								$S("CName", Lang.get("Contentcore.Catalog") + "："
										+ Lang.get("Contentcore.NotFindCatalog"));
							}
						}
					} else {
						// External URLs are shown as entered.
						$S("CName", dao.getURL());
					}
				}
				// Extensions receive Response and can add or change values before they reach the
				// screen.
				ExtendManager.invoke("com.fenvoza.contentcore.BeforeCatalogInit", new Object[] { Response });
			}
		} else {
			// A new catalog starts with the placeholder logo, type "Default" and content type
			// "Article".
			$S("LogoSrc", "../platform/images/addpicture.png");
			$S("Type", "Default");
			$S("ContentType", "Article");
		}
		// Request values for CatalogType and ContentType override whatever was loaded, for both
		// new and existing catalogs.
		if (StringUtil.isNotEmpty($V("CatalogType"))) {
			$S("Type", $V("CatalogType"));
		}
		if (StringUtil.isNotEmpty($V("ContentType"))) {
			$S("ContentType", $V("ContentType"));
		}
		// The undo setting is read from the current site, not from the catalog's own site.
		ZCSite site = SiteUtil.getDAO(SiteBL.getCurrentSite());
		$S("CatalogUndoEnable", CatalogUndoEnable.getValue(site.getConfigProps()));
	}

	/** 栏目选择器：根据栏目ID初始化对应的内容模型界面 */
	@Priv
	public void initSelector() {
		long catalogID = $L("CatalogID");

		if (catalogID != 0) {
			ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
			if (catalog == null) {
				return;
			}
			$S("ContentType", catalog.getContentType());
			ZCSite site = SiteUtil.getDAO(catalog.getSiteID());
			// The title-check setting is read from the catalog's own site configuration.
			String contentTitleCheckType = ContentTitleCheckType.getValue(site.getConfigProps());
			$S("ContentTitleCheckType", contentTitleCheckType);
		}
		// The selector uses checkboxes unless InputType asks for something else.
		if (StringUtil.isEmpty($V("InputType"))) {
			$S("InputType", "checkbox");
		}
	}

	/**
	 * Returns false after already calling fail(), so callers only need to return. Top-level
	 * catalogs need ContentCore.Catalog.Add, and subcatalogs need the Edit right on the parent.
	 */
	private boolean checkCreateCatalogPriv(long parentID) {
		//管理员不用校验权限
		if (User.getUserName().equals(AdminUserName.getValue())) {
			return true;
		}

		Privilege p = User.getPrivilege();
		// A user with no privilege object at all is refused with the generic denial text.
		if (p == null) {
			fail(Lang.get("Common.PrivDeny"));
			return false;
		}

		if (parentID == 0) {
			if (!p.hasPriv("ContentCore.Catalog.Add")) {
				fail(Lang.get("Contentcore.CatalogAddPrivDeny"));
				return false;
			}
		} else {
			if (!p.hasPriv("com.fenvoza.cms.Catalog.Edit." + parentID)) {
				fail(Lang.get("Contentcore.CatalogSubAddPrivDeny"));
				return false;
			}
		}
		return true;
	}

	/** 添加栏目 */
	@Priv("ContentCore.Catalog.Add||com.fenvoza.cms.Catalog.Edit.${ParentID}")
	public void add() {
		// Alias and Name are trimmed before the uniqueness checks, so a value differing only by
		// surrounding spaces counts as the same.
		String alias = $V("Alias").trim();
		String name = $V("Name").trim();
		String path = $V("Path");
		long parentID = $L("ParentID");

		if (!checkCreateCatalogPriv(parentID)) {
			return;
		}
		ZCSite site = SiteUtil.getDAO(SiteBL.getCurrentSite());
		// Name uniqueness among siblings is only enforced when the site's CatalogNameRepeat
		// property is "Y"; alias uniqueness across the site is always enforced.
		String catalogNameRepeat = PropertyUtil.getValue(site.getConfigProps(), "CatalogNameRepeat");
		if ("Y".equals(catalogNameRepeat)) {
			if (CatalogBL.isNameExists(name, SiteBL.getCurrentSite(), parentID, 0)) {
				fail(Lang.get("Contentcore.CatalogNameExists"));
				return;
			}
		}
		if (CatalogBL.isAliasExists(alias, SiteBL.getCurrentSite(), 0)) {
			fail(Lang.get("Contentcore.Catalog.AliasExists", alias));
			return;
		}
		// An empty Path skips both normalizing and the uniqueness check.
		if (ObjectUtil.notEmpty(path)) {
			path = CatalogBL.dealCatalogPath(path);
			if (CatalogBL.isPathExists(path, SiteBL.getCurrentSite(), 0)) {
				fail(Lang.get("Contentcore.Catalog.PathExists", path));
				return;
			}
		}
		// The normalized path is written back into Request because transToCatalog builds the
		// record from Request.
		Request.put("Path", path);
		// The catalog's directory is created under the publish root of the chosen PlatformID
		// before the database transaction starts.
		String prefix = PublishPlatformUtil.getPublishPlatformRoot(SiteBL.getCurrentSite(), $V("PlatformID"));
		String catalogPath = FileUtil.normalizePath(prefix + path);
		FileUtil.mkdir(catalogPath);

		Transaction trans = new Transaction();
		// transToCatalog fills the record and queues its writes in trans. A null result or
		// unhandled Errorx messages abort before anything is committed.
		ZCCatalog catalog = CatalogBL.transToCatalog(Request, trans);
		if (catalog == null || !Errorx.hasDealed()) {
			fail(Errorx.getAllMessage());
			return;
		}

		// With undo enabled, an AddCatalog operation is queued in the same transaction, the status
		// is set to 10 and the cached copy is evicted; otherwise the status is 20.
		if (CatalogUndoEnable.getValue(site.getConfigProps())) {
			Mapx<String, Object> params = new Mapx<String, Object>();
			params.put("CatalogID", catalog.getID());
			params.put("SiteID", catalog.getSiteID());
			OperationTypeService.addOperation("AddCatalog", params, User.getUserName(), trans);
			catalog.setStatus(10L);
			ContentCoreCache.removeCatalog(catalog);
		} else {
			catalog.setStatus(20L);
		}
		// WorkflowID is dropped from the config properties and indexing is switched on for every
		// new catalog.
		Mapx<String, String> map = PropertyUtil.parse(catalog.getConfigProps());
		map.remove("WorkflowID");
		map.put("IndexEnable", "Y");
		catalog.setConfigProps(PropertyUtil.toString(map));
		setDefaultTemplate(catalog);

		// The site's CatalogVisibleFlag, when set, overrides the visibility taken from the
		// request.
		String visibleFlag = PropertyUtil.getValue(site.getConfigProps(), "CatalogVisibleFlag");
		if (StringUtil.isNotEmpty(visibleFlag)) {
			catalog.setVisibleFlag(visibleFlag);
		}
		// Extensions run before the commit and can queue their own writes in the same transaction.
		ExtendManager.invoke("com.fenvoza.contentcore.BeforeCatalogSave", new Object[] { trans, catalog, Request });
		if (trans.commit()) {
			success(Lang.get("Common.AddSuccess"));
			// Non-admin users get their cached branch privileges cleared and reloaded so the
			// rights on the new catalog apply at once; the refreshed privilege string is returned
			// in Privs.
			if (!AdminUserName.getValue().equals(User.getUserName())) {
				CacheManager.removeType("Platform", "BranchPriv");
				User.setPrivilege(PrivBL.getUserPriv(User.getUserName()));
				$S("Privs", User.getPrivilege().toString());
			}
			EventTypeService.put("com.fenvoza.cms.catalog.Add", catalog);
			$S("ID", catalog.getID());
		} else {
			fail(Lang.get("Common.AddFailed"));
		}
	}

	/**
	 * Uses the first ZCDefaultTemplate row for the catalog's site and content type. Whenever one
	 * exists, both templates end up equal to it; with no row the catalog is left unchanged.
	 */
	public void setDefaultTemplate(ZCCatalog catalog) {
		if (ObjectUtil.empty(catalog)) {
			return;
		}
		DAOSet<ZCDefaultTemplate> defaultTemplateSet = new ZCDefaultTemplate().query(new Q("where siteid =? and ContentType = ? ",catalog.getSiteID(),catalog.getContentType()));
		if(defaultTemplateSet!=null && defaultTemplateSet.size()>0){
			ZCDefaultTemplate dao = defaultTemplateSet.get(0);
			if (ObjectUtil.notEmpty(dao)) {
				if (StringUtil.isNull(catalog.getDetailTemplate()) || !catalog.getDetailTemplate().equals(dao.getDetailTemplate())) {
					catalog.setDetailTemplate(dao.getDetailTemplate());
				}
				if (StringUtil.isNull(catalog.getListTemplate()) || !catalog.getListTemplate().equals(dao.getListTemplate())) {
					catalog.setListTemplate(dao.getListTemplate());
				}
			}
		}
	}

	/** 修改栏目 */
	@Priv("com.fenvoza.cms.Catalog.Edit.${ID}")
	public void save() {

		// The catalog comes through CatalogUtil and is changed in place by checkAttribute below.
		ZCCatalog catalog = CatalogUtil.getDAO($L("ID"));
		if (catalog == null) {
			fail(Lang.get("Contentcore.SaveSelectCheckError"));
			return;
		}
		String alias = $V("Alias").trim();
		String name = $V("Name").trim();
		ZCSite site = SiteUtil.getDAO(SiteBL.getCurrentSite());
		String catalogNameRepeat = PropertyUtil.getValue(site.getConfigProps(), "CatalogNameRepeat");
		if ("Y".equals(catalogNameRepeat)) {
			// Passing the catalog's own ID excludes it from the name, alias and path checks, so
			// saving without renaming passes.
			if (CatalogBL.isNameExists(name, catalog.getSiteID(), catalog.getParentID(), catalog.getID())) {
				fail(Lang.get("Contentcore.CatalogNameExists"));
				return;
			}
		}
		if (CatalogBL.isAliasExists(alias, catalog.getSiteID(), catalog.getID())) {
			fail(Lang.get("Contentcore.Catalog.AliasExists", alias));
			return;
		}
		// The old path is kept before Request is applied, because changeCatalogPath needs it after
		// the commit.
		String oldPath = catalog.getPath();
		String newPath = $V("Path");
		// Unlike add, the path is always normalized and checked, even when it is empty.
		newPath = CatalogBL.dealCatalogPath(newPath);
		Request.put("Path", newPath);
		if (CatalogBL.isPathExists(newPath, catalog.getSiteID(), catalog.getID())) {
			fail(Lang.get("Contentcore.Catalog.PathExists", newPath));
			return;
		}
		Transaction trans = new Transaction();
		// The content type is captured before checkAttribute applies the request, so a change of
		// content type can be detected.
		String catalogType = catalog.getContentType();
		// checkAttribute returns an error text when the request is rejected, and nothing has been
		// committed at that point.
		String checkResult = CatalogBL.checkAttribute(catalog, Request, trans);
		if (StringUtil.isNotNull(checkResult)) {
			fail(checkResult);
			return;
		}

		// Switching to another content type resets the detail and list templates to that type's
		// site defaults.
		if (StringUtil.isNotEmpty(catalogType) && !catalogType.equals(catalog.getContentType())) {
			setDefaultTemplate(catalog);
		}

		trans.add(catalog, 2);
		//文件使用记录
		ResourceRelaBL.dealLogoFileUsageLog("CatalogLogo", catalog.getID(), catalog.getLogoFile(), trans);
		ExtendManager.invoke("com.fenvoza.contentcore.BeforeCatalogSave", new Object[] { trans, catalog, Request });
		if (trans.commit()) {
			$S("IndexTemplate", catalog.getIndexTemplate());
			$S("ListTemplate", catalog.getListTemplate());
			$S("DetailTemplate", catalog.getDetailTemplate());
			// After the commit the cache entry is replaced with the saved object, so later reads
			// see the new values.
			CacheManager.remove("ContentCoreCache", "Catalog", catalog.getID());
			CacheManager.set("ContentCoreCache", "Catalog", catalog.getID(), catalog);
			// Path changes are applied only after the database update succeeds, using the old path
			// and the request's PlatformID.
			CatalogBL.changeCatalogPath(oldPath, catalog.getID(), $V("PlatformID"));
			EventTypeService.put("com.fenvoza.cms.catalog.Save", catalog);
			success(Lang.get("Common.ModifySuccess"));
		} else {
			fail(Lang.get("Common.ModifyFailed"));
		}
	}

	/** 删除目录 */
	@Priv("com.fenvoza.cms.Catalog.Delete.${CatalogID}")
	public void del() {
		long ID = $L("CatalogID");
		final ZCCatalog catalog = CatalogUtil.getDAO(ID);

		if (catalog == null) {
			fail(Lang.get("Contentcore.DelCatalogSelectError"));
			return;
		}
		ZCSite site = SiteUtil.getDAO(catalog.getSiteID());
		// With undo enabled nothing is removed: a DeleteCatalog operation is recorded, the status
		// is set to 10 and the catalog is updated in the request's shared transaction.
		if (CatalogUndoEnable.getValue(site.getConfigProps())) {
			Request.put("SiteID", SiteBL.getCurrentSite());
			OperationTypeService.addOperation("DeleteCatalog", Request, User.getUserName(),
					Current.getTransaction());
			catalog.setStatus(10L);
			ContentCoreCache.removeCatalog(catalog);
			Current.getTransaction().update(catalog);
			if (Current.getTransaction().commit()) {
				success(Lang.get("Common.ExecuteSuccess"));
			} else {
				fail(Lang.get("Common.ExecuteFailed"));
			}
			return;
		}

		// The task type has no catalog ID in it, so only one catalog deletion can run at a time
		// across the whole system.
		LongTimeTask ltt = LongTimeTask.getInstanceByType("DeleteCatalog");
		if (ltt != null && ltt.isAlive()) {
			fail(Lang.get("Contentcore.SitePublisTaskIsRunning"));
			return;
		}
		// The actual deletion runs in CatalogBL.delete on the task thread, which receives the task
		// for progress reporting; the client follows it by TaskID.
		ltt = new LongTimeTask() {
			public void execute() {
				long start = System.currentTimeMillis();
				CatalogBL.delete(catalog, this);
				LogUtil.info("删除栏目完成，耗时(s)：" + ((System.currentTimeMillis() - start) / 1000));
			}
		};
		ltt.setType("DeleteCatalog");
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", ltt.getTaskID());
		Response.setStatus(2);
	}

	/** 清空栏目数据 */
	@Priv("com.fenvoza.cms.Catalog.Clean.${CatalogID}")
	public void clean() {
		final long ID = $L("CatalogID");
		final String cleanChildren = $V("CleanChildren");
		if (ID == 0) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		// The task type includes the catalog ID, so different catalogs can be cleaned at the same
		// time but the same one only once.
		LongTimeTask ltt = LongTimeTask.getInstanceByType("CleanCatalog" + ID);
		if (ltt != null && ltt.isAlive()) {
			fail(Lang.get("Contentcore.CatalogCleanTaskIsRunning"));
			return;
		}
		ltt = new LongTimeTask() {
			public void execute() {
				// A single BlockingTransaction is shared by all steps and is closed in finally,
				// even if an exception is thrown.
				BlockingTransaction trans = new BlockingTransaction();
				try {
					// The catalog is read again inside the task; if it has gone by then, the task
					// just ends.
					ZCCatalog catalog = CatalogUtil.getDAO(ID);
					if (catalog == null) {
						return;
					}
					if (YesOrNo.isYes(cleanChildren)) {
						// The InnerCode prefix match also returns the catalog itself, so it is
						// cleaned along with all its descendants.
						DAOSet<ZCCatalog> set = new ZCCatalog().query(new Q("where innercode like ?",
								catalog.getInnerCode() + "%"));
						for (int i = 0; i < set.size(); i++) {
							ZCCatalog cata = set.get(i);
							setCurrentInfo(Lang.get("Contentcore.Catalog.Cleaning") + "：" + cata.getName());
							// Progress is the share of catalogs done. For example, with 3 catalogs
							// it reports 33, 66 and 100.
							setPercent(((i + 1) * 100) / set.size());
							IContentType ct = ContentTypeService.getContentType(cata.getContentType());
							ct.setLongTimeTask(this);
							ct.clean(cata.getID(), trans);
							cata.setTotal(0);
							// Total is reset with a direct SQL update, and each catalog is
							// committed on its own, so an earlier catalog stays cleaned if a later
							// one fails.
							trans.add(new Q("update ZCCatalog set Total=0 where ID=?", cata.getID()));
							if (!trans.commit()) {
								LogUtil.warn("Clean content failed : " + cata.getName());
							}
						}
					} else {
						IContentType ct = ContentTypeService.getContentType(catalog.getContentType());
						ct.setLongTimeTask(this);
						ct.clean(catalog.getID(), trans);
						catalog.setTotal(0);
						trans.update(catalog);
					}
					// The final commit saves the single-catalog branch and whatever is still
					// pending; the Clean event fires only if it succeeds.
					if (!trans.commit()) {
						LogUtil.info("清空栏目失败：" + catalog.getName());
					} else {
						EventTypeService.put("com.fenvoza.cms.catalog.Clean", catalog);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					trans.close();
				}
			}
		};
		ltt.setType("CleanCatalog" + ID);
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", ltt.getTaskID());
	}

	@Priv
	public void bindAdminChooseTree(TreeAction ta) {
		CatalogTree ct = new CatalogTree();
		ct.setContentType(ta.getParam("ContentType"));
		ct.setParentID($L("ParentID"));
		ct.setSiteID(SiteBL.getCurrentSite());
		DataTable dt = ct.loadTreeTable(true);

		ta.setRootText(SiteUtil.getDAO(SiteBL.getCurrentSite()).getName());
		ta.bindData(dt);
	}

	/** 移动栏目数据 */
	@Priv("com.fenvoza.cms.Catalog.Move.${CatalogID}")
	public void move() {
		final long catalogID = $L("CatalogID");
		// PCatalogID 0 means moving to the top level, so no new parent is loaded.
		final long parentID = $L("PCatalogID");
		if (catalogID == 0) {
			fail(Lang.get("Contentcore.SelectMoveAndTargetCatalog"));
			return;
		}
		// Keyed per moved catalog, so one catalog can't be moved twice at once.
		LongTimeTask ltt = LongTimeTask.getInstanceByType("MoveCatalog" + catalogID);
		if (ltt != null && ltt.isAlive()) {
			fail(Lang.get("Contentcore.CatalogMoveTaskIsRunning"));
			return;
		}
		ltt = new LongTimeTask() {
			public void execute() {
				setCurrentInfo(Lang.get("Contentcore.Catalog.Moving"));
				setPercent(1);
				ZCCatalog dao = new ZCCatalog();
				dao.setID(catalogID);
				if (!dao.fill()) {
					addError(Lang.get("Contentcore.SelectMoveCatalog"));
					return;
				}
				String oldInnerCode = dao.getInnerCode();
				ZCCatalog newParent = null;
				if (parentID != 0) {
					newParent = new ZCCatalog();
					newParent.setID(parentID);
					if (!newParent.fill()) {
						addError(Lang.get("@{Contentcore.SelectTargetCatalog}"));
						return;
					}
					// Moving under the current parent is refused as a no-op.
					if (dao.getParentID() == newParent.getID()) {
						addError(Lang.get("Contentcore.CatalogExistsNotMove"));
						return;
					}
				}
				// moveCatalog returns every affected catalog with its new tree fields and can
				// report problems through the task's errors, which stop the move.
				DAOSet<ZCCatalog> set = CatalogBL.moveCatalog(dao, newParent, this);
				if (errors.size() > 0) {
					return;
				}
				if (set != null && set.size() > 0) {
					Transaction trans = new Transaction();
					for (ZCCatalog c : set) {
						// Only the tree columns are written, one SQL update per catalog, so other
						// columns changed by others meanwhile are left alone.
						Q q = new Q(
								"update ZCCatalog set ParentID=?,InnerCode=?,TreeLevel=?,ChildCount=?,IsLeaf=? where ID=?",
								c.getParentID(), c.getInnerCode(), c.getTreeLevel(), c.getChildCount(),
								c.getIsLeaf(), c.getID());
						trans.add(q);
					}
					// The rows are read by the old InnerCode prefix before the commit, so they
					// still carry their old codes and can be paired with the new ones by ID.
					DAOSet<ZCCatalog> moveCatalogSet = new ZCCatalog().query(new Q("where InnerCode like ?",
							oldInnerCode + "%"));
					for (ZCCatalog oldCata : moveCatalogSet) {
						for (ZCCatalog newCata : set) {
							// For each pair, content rows get the new catalog InnerCode and every
							// core data user is told the old code so it can update its own data.
							if (newCata.getID() == oldCata.getID()) {
								Q q = new Q("update ZCContent set CatalogInnerCode=? where CatalogID=?",
												newCata.getInnerCode(), oldCata.getID());
								trans.add(q);
								List<ICoreDataUser> list = CoreDataUserService.getInstance().getAll();
								for (ICoreDataUser cdu : list) {
									cdu.onCatalogMove(newCata, oldCata.getInnerCode(), trans);
								}
							}
						}
					}
					if (trans.commit()) {
						Mapx<String, Object> params = new Mapx<String, Object>();
						params.put("CatalogID", catalogID);
						setCurrentInfo(Lang.get("Contentcore.CreatingIndex"));
						setPercent(98);
						// Index rebuilding starts only after the commit, and the moved catalogs
						// are evicted from the cache.
						SingleIndexer.getInstance().start();
						ContentCoreCache.removeCatalogSet(set);
						CatalogUI.this.success(Lang.get("Contentcore.MoveNodeSuccess"));
					} else {
						addError(Lang.get("Contentcore.MoveNodeFailure"));
						LogUtil.info("转移失败：" + dao.getName());
					}
				} else {
					addError(Lang.get("Contentcore.SelectMoveCatalog"));
				}
			}
		};
		ltt.setType("MoveCatalog" + catalogID);
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", ltt.getTaskID());
	}

	/** 导入树节点显示 */
	@Priv
	public void importTreeDataBind(TreeAction ta) {
		long parentID = $L("ParentID");
		String rootText = null;
		// ParentID 0 shows a fixed library title; otherwise the parent's name, or an empty string
		// if it no longer exists.
		if (parentID == 0) {
			rootText = Lang.get("Contentcore.DocumentLibrary");
		} else {
			rootText = new Q("select Name from ZCCatalog where ID=?", parentID).executeString();
			rootText = rootText == null ? "" : rootText;
		}
		ta.setRootText(rootText);
		// The preview tree is parsed from the BatchColumn text the user typed, not from the
		// database.
		DataTable dt = CatalogBL.getTreeDataTable(ta.getParam("BatchColumn"));
		ta.bindData(dt);
	}

	/** 导入目录 */
	@Priv
	@Verify(ignoredKeys = "BatchColumn")
	public void importCatalog() {
		String text = $V("BatchColumn");
		final long parentID = $L("ParentID");
		if (StringUtil.isEmpty(text)) {
			fail(Lang.get("Contentcore.NodeNotExists"));
			return;
		}
		LongTimeTask ltt = LongTimeTask.getInstanceByType("ImportCatalog" + parentID);
		if (ltt != null && ltt.isAlive()) {
			fail(Lang.get("Contentcore.CatalogImportTaskIsRunning"));
			return;
		}
		// The task works on a copy of the request parameters, taken while the request is still
		// being handled.
		final Mapx<String, Object> request = Request.clone();
		ltt = new LongTimeTask() {
			public void execute() {
				setCurrentInfo(Lang.get("Contentcore.Catalog.Importing") + "...");
				setPercent(1);
				Transaction trans = new Transaction();
				// getImportData builds the new catalogs from the text and queues related writes in
				// trans.
				DAOSet<ZCCatalog> set = CatalogBL.getImportData(request, trans, this);
				if (Errorx.hasError() && !Errorx.hasDealed()) {
					addError(Errorx.getAllMessage());
					return;
				}
				if (set != null && set.size() > 0) {
					// Default templates are looked up using the first imported catalog's site and
					// content type and applied to every imported catalog.
					DAOSet<ZCDefaultTemplate> templateSet = new ZCDefaultTemplate().query(new Q("where siteid =? and ContentType = ? ",set.get(0).getSiteID(),set.get(0).getContentType()));
					if (templateSet.size() > 0) {
						for (ZCCatalog dao : set) {
							dao.setDetailTemplate(templateSet.get(0).getDetailTemplate());
							dao.setListTemplate(templateSet.get(0).getListTemplate());
							// Directories are created inside this branch, so they are only made
							// when a default template row exists.
							String prefix = PublishPlatformUtil.getPublishPlatformRoot(dao.getSiteID(),
									CatalogUI.this.$V("PlatformID"));
							String fileName = FileUtil.normalizePath(prefix + dao.getPath());
							File f = new File(fileName);
							if (!f.exists()) {
								f.mkdirs();
							}

						}
					}
					// The undo setting comes from the first catalog's site.
					boolean undoEnable = false;
					ZCSite site = SiteUtil.getDAO(set.get(0).getSiteID());
					if (site != null && CatalogUndoEnable.getValue(site.getConfigProps())) {
						undoEnable = true;
					}
					// Every catalog gets status 20, or status 0 with an AddCatalog operation when
					// undo is enabled, and indexing is switched on.
					for (ZCCatalog dao : set) {
						dao.setStatus(20L);
						if (undoEnable) {
							Mapx<String, Object> params = new Mapx<String, Object>();
							params.put("CatalogID", dao.getID());
							params.put("SiteID", dao.getSiteID());
							OperationTypeService.addOperation("AddCatalog", params,
									User.getUserName(), trans);
							dao.setStatus(0L);
							ContentCoreCache.removeCatalog(dao);
						}
						Mapx<String, String> map = PropertyUtil.parse(dao.getConfigProps());
						map.put("IndexEnable", "Y");
						dao.setConfigProps(PropertyUtil.toString(map));
					}

					// Top-level imports get privileges from CatalogBL.setPriv, while imports under
					// a parent inherit the rights owners already hold on that parent.
					if (ObjectUtil.empty(parentID)) {
						CatalogBL.setPriv(set, set.get(0).getContentType(), trans);
					} else {
						CatalogUI.this.dealextendPriv(set, set.get(0).getContentType(), trans);
					}
					// The catalogs are queued after the privilege writes, and all of them commit
					// together or not at all.
					trans.add(set, 1);
					if (trans.commit()) {
						if (!AdminUserName.getValue().equals(User.getUserName())) {
							CacheManager.removeType("Platform", "BranchPriv");
							User.setPrivilege(PrivBL.getUserPriv(User.getUserName()));
							CatalogUI.this.$S("Privs", User.getPrivilege().toString());
						}
						CatalogUI.this.success(Lang.get("Contentcore.BathSuccess"));
					} else {
						addError(Lang.get("Contentcore.BatchFailure"));
					}

					setPercent(100);
					setCurrentInfo(Lang.get("Framework.TaskFinished"));
				} else {
					addError(Lang.get("Contentcore.CreateFailure.NoNode"));
				}

			}
		};
		ltt.setType("ImportCatalog" + parentID);
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", ltt.getTaskID());
	}

	/** 获取原栏目类型 */
	@Priv
	public void getOldType() {
		long ID = $L("ID");
		String type = null;
		Mapx<String, String> mapx = new Mapx<String, String>();
		if (ID != 0) {
			ZCCatalog dao = new ZCCatalog();
			dao.setID(ID);
			if (dao.fill()) {
				type = dao.getType();
			}
		}
		// OldType is null when ID is 0 or no catalog matches.
		mapx.put("OldType", type);
		Response.putAll(mapx);
	}

	/** 获取导入目录的树结构 */
	@Priv
	public void initStructure() {
		long ID = $L("ID");
		String catalogInnerCode = "";
		// treeLevel is the indentation base: 1 for the whole site, or the chosen catalog's level
		// so that catalog starts at no indent.
		int treeLevel = 1;
		Mapx<String, String> mapx = new Mapx<String, String>();
		if (ID != 0) {
			ZCCatalog dao = new ZCCatalog();
			dao.setID(ID);
			if (dao.fill()) {
				catalogInnerCode = dao.getInnerCode();
				treeLevel = (int) dao.getTreeLevel();
			}
		}
		Q qb = new Q().select("Name", "ID", "TreeLevel", "ParentID", "OrderFlag").from("ZCCatalog")
				.where("SiteID", SiteBL.getCurrentSite());
		// Only catalogs whose ContentType is one of the site's registered content types are
		// listed; with none registered, no content-type filter is added.
		List<IContentType> types = ContentTypeService.getAllContentType(SiteBL.getCurrentSite());
		if(types.size()>0){
			ArrayList<String> list = new ArrayList<String>();
			for(IContentType type:types){
				list.add(type.getExtendItemID());
			}
			qb.and().in("ContentType", list);
		}
		// When a catalog is given, the listing is limited to it and its descendants by InnerCode
		// prefix.
		if (StringUtil.isNotEmpty(catalogInnerCode)) {
			qb.and().likeRight("InnerCode", catalogInnerCode);
		}
		qb.orderby("orderflag");
		DataTable dt = qb.fetch();
		StringBuilder sb = new StringBuilder();
		Treex<DataRow> tree = Treex.dataTableToTree(dt);
		for (Iterator iterator = tree.iterator(); iterator.hasNext();) {
			Treex.TreeNode<DataRow> tn = (Treex.TreeNode<DataRow>) iterator.next();
			if (tn.isRoot()) {
				continue;
			}
			// Two spaces per level below the base. For example, with base 1 a catalog at TreeLevel
			// 3 gets four spaces before its name.
			long indent = tn.getData().getInt("TreeLevel") - treeLevel;
			for (int j = 0; j < indent; j++) {
				sb.append("  ");
			}
			sb.append(tn.getData().getString("Name") + "\n");
		}
		String structure = sb.toString();
		mapx.put("Structure", structure);
		Response.putAll(mapx);
	}

	/** 获取所有的数据类型 */
	@Priv
	public DataTable getContentTypes() {
		return CatalogUtil.getContentTypes(Request);
	}

	/** 获取所有的目录类型 */
	@Priv
	public DataTable getCatalogTypes() {
		DataTable dt = new DataTable();
		dt.insertColumn("Key");
		dt.insertColumn("Name");
		// Key is the catalog type's extend item ID and Name its display name, one row per
		// registered type.
		for (ICatalogType ct : CatalogTypeService.getInstance().getAll()) {
			dt.insertRow(ct.getExtendItemID(), ct.getExtendItemName());
		}
		return dt;
	}

	/** 初始化扩展目录属性 */
	@Priv
	public void initProperties() {
		long id = $L("ID");
		if (id == 0) {
			return;
		}
		ZCCatalog catalog = CatalogUtil.getDAO(id);
		if (catalog == null) {
			return;
		}
		// The stored properties go into a map, which the property service receives along with the
		// content type before it is sent.
		Mapx<String, String> map = PropertyUtil.parse(catalog.getConfigProps());
		PropertyService.getInstance().addCatalogDefaultValues(map, catalog.getContentType());
		Response.putAll(map);
		// Catalog columns are added after the properties, so a column with the same key as a
		// property replaces the property's value.
		Response.putAll(catalog.toMapx());
		$S("ContentTypeName", ContentTypeService.getContentType(catalog.getContentType(), catalog.getSiteID())
				.getExtendItemName());
		$S("Prefix", SiteUtil.getPreviewPrefix(catalog.getSiteID()));
	}

	/** 扩展目录属性应用到下级 */
	@Priv("com.fenvoza.cms.Catalog.ExtendAdmin.${ID}")
	public void applyToChildren() {
		long id = $L("ID");
		if (id == 0) {
			return;
		}
		Transaction trans = new Transaction();
		ZCCatalog catalog = CatalogUtil.getDAO(id);
		// Matches every catalog with the same content type whose InnerCode starts with this one's,
		// the catalog itself included.
		DAOSet<ZCCatalog> set = new ZCCatalog().query(new Q().where("ContentType", catalog.getContentType()).and()
				.likeRight("InnerCode", catalog.getInnerCode()));
		// Each match gets the whole config string replaced, and extensions see each child before
		// the shared commit.
		for (ZCCatalog child : set) {
			child.setConfigProps(catalog.getConfigProps());
			ExtendManager.invoke("com.fenvoza.contentcore.extend.BeforeCatalogPropSave", new Object[] { trans, child });
		}
		trans.add(set, 2);
		if (trans.commit()) {
			// Cache entries are replaced only after a successful commit.
			for (ZCCatalog child : set) {
				CacheManager.set("ContentCoreCache", "Catalog", child.getID(), child);
			}
			success(Lang.get("Common.SaveSuccess"));
		}
	}

	/** 保存扩展目录属性 */
	@Priv("com.fenvoza.cms.Catalog.ExtendAdmin.${ID}")
	public void saveProperties() {
		long id = $L("ID");
		if (id == 0) {
			return;
		}
		ZCCatalog catalog = CatalogUtil.getDAO(id);
		if (catalog == null) {
			return;
		}
		// Validation errors are shown with the exception's message, and nothing is saved.
		try {
			PropertyService.getInstance().validateCatalog(Request, catalog.getContentType());
		} catch (PropertyInvalidException e) {
			fail(e.getMessage());
			return;
		}
		// processCatalog combines the stored property string with the request for this content
		// type, and the result replaces ConfigProps entirely.
		Mapx<String, String> map = PropertyService.getInstance().processCatalog(catalog.getConfigProps(),
				Request, catalog.getContentType());
		catalog.setConfigProps(PropertyUtil.toString(map));
		catalog.setModifyTime(new Date());
		catalog.setModifyUser(User.getUserName());
		Transaction trans = new Transaction();
		trans.add(catalog, 2);
		ExtendManager.invoke("com.fenvoza.contentcore.extend.BeforeCatalogPropSave", new Object[] { trans, catalog });
		if (trans.commit()) {
			// The cache entry is replaced by the saved object once the commit succeeds.
			CacheManager.set("ContentCoreCache", "Catalog", catalog.getID(), catalog);
			success(Lang.get("Common.SaveSuccess"));
		} else {
			fail(Lang.get("Common.SaveFailed"));
		}
	}

	/** 目录排序 */
	@Priv("com.fenvoza.cms.Catalog.Sort.${CatalogID}")
	public void sortCatalog() {
		int move = $I("Move");
		ZCCatalog catalog = CatalogUtil.getDAO($L("CatalogID"));

		long targetOrderFlag = 0;

		// Move is a signed step count among siblings of the same site and parent; 0 is refused.
		if (move == 0) {
			fail(Lang.get("Contentcore.CatalogSort.NotMove"));
			return;
		} else if (move > 0) {
			// Fetches up to Move siblings with a smaller OrderFlag, nearest first, and the last
			// one fetched is the target. For example, with siblings at 9, 8 and 5 below a catalog
			// at 10, Move 2 targets 8; if fewer exist, the farthest one found is used.
			DataTable dt = new Q(
					"select orderflag,name,id from ZCCatalog where SiteID=? and ParentID=? and OrderFlag<? order by OrderFlag desc",
					catalog.getSiteID(), catalog.getParentID(), catalog.getOrderFlag())
					.fetch(move, 0);
			if (dt == null || dt.getRowCount() == 0) {
				Response.setStatusAndMessage(1, Lang.get("Code.SortSuccess"));
				return;
			}
			// 查找出需要跳过的文档
			targetOrderFlag = dt.getLong(dt.getRowCount() - 1, 0);

		} else {
			// Negative steps look at siblings with a larger OrderFlag, nearest first, fetching
			// |Move| rows.
			DataTable dt = new Q(
					"select orderflag,name,id from ZCCatalog where SiteID=? and ParentID=? and OrderFlag>? order by OrderFlag",
					catalog.getSiteID(), catalog.getParentID(), catalog.getOrderFlag())
					.fetch(Math.abs(move), 0);
			if (dt == null || dt.getRowCount() == 0) {
				Response.setStatusAndMessage(1, Lang.get("Code.SortSuccess"));
				return;
			}
			// 查找出需要跳过的文档
			targetOrderFlag = dt.getLong(dt.getRowCount() - 1, 0);
		}

		// OrderUtil moves the catalog to the target position inside the request's shared
		// transaction.
		OrderUtil.updateOrder(ZCCatalog.class.getSimpleName(), targetOrderFlag, catalog, Current.getTransaction());
		if (Current.getTransaction().commit()) {
			// All siblings are evicted from the cache because reordering can change their flags
			// too.
			ContentCoreCache.removeCatalogSet(new ZCCatalog().fetch(new Q(" where SiteID=? and ParentID=?", catalog.getSiteID(), catalog.getParentID())));
			Response.setStatusAndMessage(1, Lang.get("Code.SortSuccess"));
		} else {
			Response.setStatusAndMessage(0, Lang.get("Code.SortFailed"));
		}
	}

	/** 应用模板到子栏目 */
	@Priv
	public void applyTemplateToChildren() {
		long id = $L("ID");
		String innerCode = CatalogUtil.getInnerCode(id);
		String value = $V("Value");
		// Field is limited to the three template columns because it is used as a column name when
		// the value is applied.
		if (!ObjectUtil.in($V("Field"), "IndexTemplate", "ListTemplate", "DetailTemplate")) {
			fail(Lang.get("Common.ExecuteFailed"));
			return;
		}
		ZCCatalog dao = CatalogUtil.getDAO(id);
		String contentType = dao.getContentType();
		String catalogType = dao.getType();
		// Targets share the catalog's content type and catalog type and lie under its InnerCode,
		// the catalog itself included.
		DAOSet<ZCCatalog> catalogs = new ZCCatalog().query(new Q(
				"where ContentType=? and InnerCode like ? and Type = ?", contentType, innerCode + "%",catalogType));
		DAOSet<ZCCatalog> upldateCatalogs = new DAOSet<ZCCatalog>();

		for (ZCCatalog catalog : catalogs) {
			// Catalogs the user can't edit are skipped with a warning, and the others are still
			// updated.
			if (!PrivCheck.check("com.fenvoza.cms.Catalog.Edit." + catalog.getID())) {
				LogUtil.warn("应用到子栏目失败：无子栏目“" + catalog.getName() + "”的修改权限！");
				continue;
			}
			Mapx<String, Object> map = new Mapx<String, Object>();
			map.put($V("Field"), value);
			catalog.setValue(map);
			upldateCatalogs.add(catalog);
		}
		// The outcome is logged through TemplateLogBL both on success and on failure.
		if (upldateCatalogs.update()) {
			TemplateLogBL.success(id, $V("Field"), value, "applytochidren", null);
			for (ZCCatalog child : upldateCatalogs) {
				CacheManager.set("ContentCoreCache", "Catalog", child.getID(), child);
			}
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			TemplateLogBL.fail(id, $V("Field"), value, "applytochidren", null);
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}

	/** 栏目合并，将MergeCatalogID的内容和资源和子栏目合并到CatalogID */
	@Priv("com.fenvoza.cms.Catalog.Merge.${CatalogID}")
	public void merge() {
		long catalogID = $L("CatalogID");
		long mergeCatalogID = $L("MergeCatalogID");
		// MergeCatalogID is the catalog being merged away and CatalogID the one that keeps the
		// merged data.
		if (catalogID == 0 || mergeCatalogID == 0) {
			fail(Lang.get("Contentcore.SelectMoveAndTargetCatalog"));
			return;
		}
		final ZCCatalog mergeDAO = new ZCCatalog();
		mergeDAO.setID(mergeCatalogID);
		if (!mergeDAO.fill()) {
			fail(Lang.get("Contentcore.SelectCatalogMerge"));
			return;
		}
		final ZCCatalog dao = new ZCCatalog();
		dao.setID(catalogID);
		if (!dao.fill()) {
			fail(Lang.get("{Contentcore.SelectCatalogNeedMerge"));
			return;
		}

		// The merge right is checked on the loaded target record as well as through the
		// annotation.
		if (!PrivCheck.check("com.fenvoza.cms.Catalog.Merge." + dao.getID())) {
			fail(Lang.get("Contentcore.NeedMergePirv"));
			return;
		}
		// CatalogBL decides whether these two catalogs may be merged, and nothing starts when it
		// says no.
		if (!CatalogBL.checkCanMerge(mergeDAO, dao)) {
			fail(Lang.get("Contentcore.MergeConditions"));
			return;
		}
		// Keyed per target catalog, so two merges into the same catalog can't run at once.
		LongTimeTask ltt = LongTimeTask.getInstanceByType("MergeCatalog" + catalogID);
		if (ltt != null && ltt.isAlive()) {
			fail(Lang.get("Contentcore.CatalogMergeTaskIsRunning"));
			return;
		}
		ltt = new LongTimeTask() {
			public void execute() {
				setCurrentInfo(Lang.get("Contentcore.CatalogMerger") + "...");
				setPercent(1);
				long start = System.currentTimeMillis();
				Transaction trans = new Transaction();
				setCurrentInfo(Lang.get("Contentcore.Merge.ContentMerging") + "...");
				setPercent(10);
				IContentType ct = ContentTypeService.getContentType(mergeDAO.getContentType());
				// The merged catalog's content type carries out the content merge and queues its
				// writes in trans.
				ct.merge(mergeDAO, dao, trans);
				setCurrentInfo(Lang.get("Contentcore.Merge.ResourcesMerging") + "...");
				setPercent(40);
				// Resources are re-pointed to the target's ID and InnerCode in one SQL update.
				trans.add(new Q("update ZCResources set CatalogID=?,CatalogInnerCode=? where CatalogID=?", dao
						.getID(), dao.getInnerCode(), mergeDAO.getID()));
				setCurrentInfo(Lang.get("Contentcore.CatalogDeleting"));
				setPercent(50);
				// The merged catalog's parent loses one child and becomes a leaf when its count
				// reaches 0.
				ZCCatalog pDAO = CatalogUtil.getDAO(mergeDAO.getParentID());
				if (!ObjectUtil.empty(pDAO)) {
					pDAO.setChildCount(pDAO.getChildCount() - 1);
					if (pDAO.getChildCount() == 0) {
						pDAO.setIsLeaf("1");
					}
					trans.add(pDAO, 2);
				}
				// The merged catalog is queued with operation code 5, after the content, resource
				// and parent writes.
				trans.add(mergeDAO, 5);
				setCurrentInfo(Lang.get("Contentcore.Merge.ExecuteExtendAction") + "...");
				setPercent(60);
				// Extensions see both catalogs and the transaction before anything is committed.
				ExtendManager.invoke("com.fenvoza.contentcore.BeforeCatalogMerge", new Object[] { mergeDAO, dao,
						trans });

				if (trans.commit()) {
					setCurrentInfo(Lang.get("Contentcore.Merge.CatalogCache") + "...");
					setPercent(90);
					ContentCoreCache.removeCatalog(mergeDAO);
					CatalogUI.this.success(Lang.get("Contentcore.SuccessfulMerger"));
					setCurrentInfo(Lang.get("Contentcore.SuccessfulMerger"));
				} else {
					CatalogUI.this.fail(Lang.get("Contentcore.MergerFailure"));
					setCurrentInfo(Lang.get("Contentcore.MergerFailure"));
				}
				setPercent(100);
				LogUtil.info("删除合并完成，耗时(s)：" + ((System.currentTimeMillis() - start) / 1000));
			}
		};
		ltt.setType("MergeCatalog" + catalogID);
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", ltt.getTaskID());
	}

	/** 获取此栏目第一条内容的内部链接 */
	@Priv
	public void getLinkContentID() {
		long catalogID = $L("CatalogID");
		if (catalogID != 0) {
			ZCCatalog dao = CatalogUtil.getDAO(catalogID);
			if (!ObjectUtil.empty(dao)) {
				// On success the message itself carries the internal URL of the catalog's first
				// content.
				IContent content = ContentBL.getCatalogFirstContent(dao);
				if (ObjectUtil.notEmpty(content)) {
					success(InternalURLUtil.getInteralURL(dao.getID(), content.getID()));
					return;
				}
			}
		}
		fail(Lang.get("Contentcore.NoContentUnderCatalog"));
	}

	/** 获取此栏目的别名和目录 */
	@Priv
	public void getAliasAndDir() {
		String name = $V("CatalogName");
		String parentPath = $V("PPath");
		if (StringUtil.isEmpty(name)) {
			return;
		}

		// A trailing slash is added to the parent path when missing.
		String path = "";
		if (StringUtil.isNotEmpty(parentPath)) {
			path = parentPath;
			if (!parentPath.endsWith("/")) {
				path = path + "/";
			}
		}
		// The alias is the capitalized spelling of the name, lowercased and stripped of anything
		// outside letters, digits, "_", "." and "-".
		String alias = ChineseSpelling.getCapitalizedSpelling(name).toLowerCase();
		alias = alias.replaceAll("[^a-zA-Z0-9_.-]", "");

		// For example, PPath "news" and an alias "sports" give Path "news/sports/"; with no parent
		// path it is just "sports/".
		if (StringUtil.isEmpty(path)) {
			path = alias + "/";
		} else {
			path = path + alias + "/";
		}
		$S("Path", path);

		// Alias is only suggested when the user hasn't entered one, prefixed with the parent
		// alias. For example, "news" plus "sports" gives "news_sports".
		if (StringUtil.isEmpty($V("Alias"))) {
			String parentAlias = $V("PAlias");
			if (StringUtil.isNotEmpty(parentAlias)) {
				alias = parentAlias + "_" + alias;
			}
			$S("Alias", alias);
		}
	}

	/** 复制目录时初始化 */
	@Priv
	public void similarAddInit() {
		long catalogID = $L("CatalogID");

		if (catalogID != 0) {
			ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
			Response.putAll(catalog.toMapx());
			Privilege p = User.getPrivilege();
			// The source's parent is kept as the default only when the user may add under it;
			// otherwise ParentID is reset to 0, proposing the top level.
			if (User.getUserName().equals(AdminUserName.getValue())
					|| p.hasPriv("com.fenvoza.cms.Catalog.Edit." + catalog.getParentID())) {
				ZCCatalog pCatalog = CatalogUtil.getDAO(catalog.getParentID());
				if (pCatalog != null) {
					$S("ParentName", pCatalog.getName());
				}
			} else {
				$S("ParentID", 0);
			}
		}
	}

	/** 复制已有目录 */
	@Priv("ContentCore.Catalog.Add||com.fenvoza.cms.Catalog.Edit.${ParentID}")
	public void similarAdd() {
		long catalogID = $L("CatalogID");
		long parentID = $L("ParentID");
		if (ObjectUtil.empty(catalogID)) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		if (!checkCreateCatalogPriv(parentID)) {
			return;
		}
		ZCSite site = SiteUtil.getDAO(SiteBL.getCurrentSite());
		String catalogNameRepeat = PropertyUtil.getValue(site.getConfigProps(), "CatalogNameRepeat");
		if ("Y".equals(catalogNameRepeat)) {
			if (CatalogBL.isNameExists($V("Name"), SiteBL.getCurrentSite(), parentID, 0)) {
				fail(Lang.get("Contentcore.CatalogNameExists"));
				return;
			}
		}
		if (CatalogBL.isAliasExists($V("Alias"), SiteBL.getCurrentSite(), 0)) {
			fail(Lang.get("Contentcore.Catalog.AliasExists", $V("Alias")));
			return;
		}
		// The path is checked and normalized only when given; otherwise the source's path stays
		// after Request is applied.
		if (ObjectUtil.notEmpty($V("Path"))) {
			String path = CatalogBL.dealCatalogPath($V("Path"));
			if (CatalogBL.isPathExists(path, SiteBL.getCurrentSite(), 0)) {
				fail(Lang.get("Contentcore.Catalog.PathExists", path));
				return;
			}
			Request.put("Path", path);
		}

		// The source must exist, because the new catalog is cloned from it.
		ZCCatalog sourceCatalog = new ZCCatalog();
		sourceCatalog.setID(catalogID);
		if (!sourceCatalog.fill()) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}

		// pCatalog with ID 0 is not filled; its null InnerCode is then used for a top-level inner
		// code.
		ZCCatalog pCatalog = new ZCCatalog();
		pCatalog.setID(parentID);
		if (parentID != 0) {
			if (!pCatalog.fill()) {
				fail(Lang.get("Common.InvalidID"));
				return;
			}

			// The parent's InnerCode plus one more segment must fit the InnerCode column.
			if (pCatalog.getInnerCode().length() + CatalogUtil.innerCodeLength > pCatalog.getColumn("InnerCode")
					.getLength()) {
				fail(Lang.get("Contentcore.TreeLevel.ExceedsLimit"));
				return;
			}

			// The new level, parent level plus one, may not exceed CatalogUtil.maxTreeLevel.
			if ((pCatalog.getTreeLevel() + 1) > CatalogUtil.maxTreeLevel) {
				fail(Lang.get("Contentcore.TreeLevel.ExceedsLimit"));
				return;
			}
		}

		Transaction trans = new Transaction();

		// The copy takes the source's fields, then the request's, and then gets a fresh ID and
		// tree position, so request values can't override those.
		ZCCatalog catalog = (ZCCatalog) sourceCatalog.clone();
		catalog.setValue(Request);
		catalog.setID(CatalogBL.getCatalogMaxID());
		catalog.setParentID(parentID);
		catalog.setInnerCode(CatalogUtil.createCatalogInnerCode(pCatalog.getInnerCode()));

		if (parentID == 0) {
			catalog.setTreeLevel(1);
		} else {
			catalog.setTreeLevel(pCatalog.getTreeLevel() + 1);

			pCatalog.setChildCount(pCatalog.getChildCount() + 1);
			pCatalog.setIsLeaf(0);
			trans.add(pCatalog, 2);
		}

		// Counters and order are reset so the copy starts as an empty leaf at the default order.
		catalog.setIsLeaf(1);
		catalog.setChildCount(0);
		catalog.setTotal(0);
		catalog.setHitCount(0);
		catalog.setOrderFlag(OrderUtil.getDefaultOrder());

		// With IsExtendParentPriv set and a parent present, rights are copied from whoever holds
		// them on the parent; otherwise CatalogBL.setPriv assigns them.
		String isExtend = $V("IsExtendParentPriv");
		if (YesOrNo.isYes(isExtend) && catalog.getParentID() > 0) {
			dealextendPriv(catalog, catalog.getType(), trans);
		} else {
			CatalogBL.setPriv(catalog, catalog.getType(), trans);
		}
		trans.insert(catalog);
		if (trans.commit()) {
			// The parent's cache entry is evicted because its child count changed.
			ContentCoreCache.removeCatalog(pCatalog);
			success(Lang.get("Common.AddSuccess"));
			if (!AdminUserName.getValue().equals(User.getUserName())) {
				CacheManager.removeType("Platform", "BranchPriv");
				User.setPrivilege(PrivBL.getUserPriv(User.getUserName()));
				$S("Privs", User.getPrivilege().toString());
			}
			$S("ID", catalog.getID());

		} else {
			fail(Lang.get("Common.AddFailed"));
		}

	}

	/** 查看为进入扩展标签页的类型的地址 */
	@Priv
	public void bindTabPageList(ListAction la) {
		List<ICatalogType> list = CatalogTypeService.getInstance().getAll();

		DataTable dt = new DataTable();
		dt.insertColumns("CatalogType", "TabPageURL");
		for (ICatalogType ct : list) {
			// A null catalog is passed, so each type returns its admin URL without any
			// catalog-specific part.
			dt.insertRow(ct.getExtendItemID(), ct.getAdminURL(null));
		}
		la.bindData(dt);
	}

	@Priv("com.fenvoza.cms.Catalog.StartOrStop.${CatalogID}")
	public void changeVisible() {
		String visible = $V("VisibleFlag");
		long catalogID = $L("CatalogID");

		if (StringUtil.isEmpty(visible) || catalogID == 0) {
			fail(Lang.get("Contentcore.Catalog.LoseRequiredParams"));
			return;
		}
		if (ObjectUtil.notIn(new Object[] { visible, "Y", "N" })) {
			fail(Lang.get("Contentcore.Catalog.ParamErrorMsg"));
			return;
		}
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
		if (ObjectUtil.empty(catalog)) {
			fail(Lang.get("Contentcore.NotFindCatalog"));
			return;
		}
		// The new flag is applied to the catalog and every descendant found by InnerCode prefix,
		// all in one transaction.
		DAOSet<ZCCatalog> catalogSet = new ZCCatalog().fetch(new Q(" where InnerCode like ?", catalog
				.getInnerCode() + "%"));

		if (catalogSet != null && catalogSet.size() > 0) {
			Transaction trans = new Transaction();
			for (ZCCatalog c : catalogSet) {
				c.setVisibleFlag(visible);
				trans.add(c, 2);
			}
			if (trans.commit()) {
				ContentCoreCache.removeCatalogSet(catalogSet);
				success(Lang.get("Common.ExecuteSuccess"));
			} else {
				fail(Lang.get("Common.ExecuteFailed"));
			}
		}
	}

	/** 校验目录导入数据 */
	@Priv
	@Verify(ignoredKeys = "BatchColumn")
	public void checkImportCatalog() {
		String text = $V("BatchColumn");
		if (StringUtil.isEmpty(text)) {
			fail(Lang.get("Contentcore.ConetentCantEmpty"));
			return;
		}
		// Rows are parsed from the text the same way as the import preview.
		DataTable dt = CatalogBL.getTreeDataTable(text);
		ZCSite site = SiteUtil.getDAO(SiteBL.getCurrentSite());
		String catalogNameRepeat = PropertyUtil.getValue(site.getConfigProps(), "CatalogNameRepeat");
		// Each pair of rows is compared once; two rows with the same parent and name fail when the
		// site's CatalogNameRepeat is "Y".
		for (int i = 0; i < dt.getRowCount(); i++) {
			String name = dt.getString(i, "Name");
			Long parentId = dt.getLong(i, "ParentID");

			for (int j = i + 1; j < dt.getRowCount(); j++) {
				if ("Y".equals(catalogNameRepeat)) {
					if (parentId == dt.getLong(j, "ParentID") && name.equals(dt.getString(j, "Name"))) {
						fail(Lang.get("Contentcore.CatalogNameExists") + ":<br>" + name);
						break;
					}
				}
			}
		}
	}

	/** 栏目数据导出 */
	@Priv
	public void exportCatalog() {
		final long siteID = $L("SiteID");
		final long catalogID = $L("CatalogID");
		String contentType = $V("ContentType");
		String contentStatus = $V("ContentStatus");
		String contentAttribute = $V("Attribute");
		int contentAtrrbuteForInt = ContentUtil.attributeToInt(contentAttribute);
		final Q wherePart = new Q();
		// Content status is an optional list of numbers matched with IN on b.Status.
		if (!ObjectUtil.empty(contentStatus)) {
			wherePart.and().in("b.Status", contentStatus, Long.class);
		}
		if (!ObjectUtil.empty(contentAttribute)) {
			// The attribute filter requires every bit of the mask. For example, mask 6 keeps rows
			// with both bit 2 and bit 4 set.
			wherePart.and().eq(DBUtil.sqlBitAndFunction("b.attribute", contentAtrrbuteForInt), contentAtrrbuteForInt);
		}

		if (ObjectUtil.empty(catalogID)) {
			fail(Lang.get("Contentcore.CatalogIDWrong"));
			return;
		}
		if (siteID == 0) {
			fail(Lang.get("Contentcore.SiteIDWrong"));
			return;
		}
		// Only one export can run at a time across the system.
		LongTimeTask ltt = LongTimeTask.getInstanceByType("exportCatalog");
		if (ltt != null && ltt.isAlive()) {
			fail("导出任务正在进行过中...");
			return;
		}
		// Anything up to the last slash or backslash in ContentType is dropped. For example,
		// "x/Article" becomes "Article_<timestamp>.zdt", and a missing ContentType gives the name
		// "null".
		final String fileName = String.valueOf(contentType).replaceAll(".*[/\\\\]", "") + "_" + DateUtil.getCurrentDate("yyyyMMddHHmmss") + ".zdt";
		final String backupPrefix = FileUtil.normalizePath(ResourceRoot.getValue() + "_siteExport/");

		ltt = new LongTimeTask() {
			public void execute() {
				long start = System.currentTimeMillis();
				String path = backupPrefix + fileName;
				File dir = new File(path.substring(0, path.lastIndexOf("/") + 1));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				RandomAccessFile braf = null;
				try {
					// The file starts with the byte length of "3", written by NumberUtil, followed
					// by those bytes.
					braf = new RandomAccessFile(path, "rw");
					byte[] bs = "3".getBytes();
					braf.write(NumberUtil.toBytes(bs.length));
					braf.write(bs);

					// Every registered core data user appends its data for the catalog to the same
					// open file, in service order.
					List<ICoreDataUser> list = CoreDataUserService.getInstance().getAll();
					for (ICoreDataUser cdu : list) {
						setCurrentInfo("正在导出：" + cdu.getExtendItemName());
						cdu.onCatalogDataExport(catalogID, wherePart, braf);
					}

					new ZCResources().query(new Q("where CatalogID=?", catalogID));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (braf != null) {
						try {
							braf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				LogUtil.info("导出数据完成，耗时(s)：" + ((System.currentTimeMillis() - start) / 1000) + " 。");
			}
		};
		ltt.setType("exportCatalog");
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", ltt.getTaskID());
		// Only the file name is returned; the file lives under the "_siteExport/" folder of the
		// resource root.
		$S("Path", fileName);
	}

	/** 栏目数据导入 */
	@Priv
	public void importCatalogContent(UploadAction ua) {
		long catalogID = $L("CatalogID");
		final ZCCatalog zcCatalog = new ZCCatalog();
		zcCatalog.setID(catalogID);
		// The fill result isn't checked, so data users receive the record with whatever fill
		// loaded.
		zcCatalog.fill();

		if (ua.getFirstFile() == null) {
			fail("Catalog data import file lost!");
			return;
		}
		final String importDir = AppDataPath.getValue() + "catalogimport/";
		FileUtil.mkdir(importDir);
		String uploadName = ua.getFirstFile().getName();
		// Only the part after the last "/" or "\" of the uploaded name is kept.
		uploadName = uploadName.substring(Math.max(uploadName.lastIndexOf('/'), uploadName.lastIndexOf('\\')) + 1);
		final String file = importDir + uploadName;
		try {
			File target = new File(file);
			File base = new File(importDir).getCanonicalFile();
			// The file's canonical parent must be the import directory itself, which rejects names
			// that resolve anywhere else.
			if (!base.equals(target.getCanonicalFile().getParentFile())) {
				fail("Catalog data import file name is invalid!");
				return;
			}
			ua.getFirstFile().write(target);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The running-task check comes after the upload has been written to disk.
		LongTimeTask ltt = LongTimeTask.getInstanceByType("ImportCatalog");
		if (ltt != null && ltt.isAlive()) {
			fail("Catalog data import task is running...");
			return;
		}
		ltt = new LongTimeTask() {
			public void execute() {
				long start = System.currentTimeMillis();

				ZDTParser parser = new ZDTParser(file);
				parser.parse();

				// changeMap is shared by every data user and every table, so mappings recorded by
				// one call are visible to later ones.
				Mapx<String, Mapx<String, String>> changeMap = new Mapx<String, Mapx<String, String>>();
				List<PluginConfig> pcs = PluginManager.getInstance().getAllPluginConfig();
				for (PluginConfig pc : pcs) {
					Map<String, ExtendItemConfig> eics = pc.getExtendItems();
					for (ExtendItemConfig eic : eics.values()) {
						// Only extend items registered under CoreDataUserService take part, each
						// resolved to its data user by extend item ID.
						if (eic.getExtendServiceID().equals(CoreDataUserService.class.getName())) {
							ICoreDataUser cdu = CoreDataUserService.getInstance().get(
									eic.getInstance().getExtendItemID());
							Transaction tran = new Transaction();
							for (int j = 0; j < parser.getTables().size(); j++) {
								// Progress restarts for each data user and rises per table. For
								// example, with 4 tables it reports 25, 50, 75 and 100.
								setPercent(new Double((j + 1) * 100.0 / parser.getTables().size()).intValue());
								setCurrentInfo("Import catalog data： " + cdu.getExtendItemName());
								ZDTParser.ZDTTableInfo ti = parser.getTables().get(j);
								for (int i = 0; i < ti.Positions.size(); i++) {
									// Rows are read in blocks of 500, one block per position
									// entry; block 2 covers rows 1000 to 1500.
									DataTable dt = parser.getDataTable(ti, i * 500, (i + 1) * 500);
									cdu.onCatalogDataImport(changeMap, zcCatalog, ti.Name, dt, tran);
									if (Errorx.hasError()) {
										addError(Errorx.getAllMessage());
										return;
									}
									// Each block is committed on its own, and the first error or
									// failed commit ends the whole import, leaving earlier blocks
									// in place.
									if (!tran.commit()) {
										LogUtil.warn("Import catalog data failed："
												+ cdu.getExtendItemName());
										return;
									}
								}
							}
						}
					}
				}

				LogUtil.info("Import catalog data success，time cost(s)："
						+ ((System.currentTimeMillis() - start) / 1000) + " 。");
			}
		};
		ltt.setType("ImportCatalog");
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", ltt.getTaskID());

	}

	/**
	 * 正常的用户的权限继承上级目录权限
	 * @param catalog
	 * @param contentType
	 * @param trans
	 */
	private void dealextendPriv(ZCCatalog catalog, String contentType, Transaction trans) {
		// Wraps a single catalog in a set so the set version does the work.
		DAOSet<ZCCatalog> catalogs = new DAOSet<ZCCatalog>();
		catalogs.add(catalog);
		dealextendPriv(catalogs, contentType, trans);
	}

	/**
	 * 处理正常的用户的权限继承上级目录权限
	 * @param catalogs
	 * @param contentType
	 * @param trans
	 */
	private void dealextendPriv(DAOSet<ZCCatalog> catalogs, String contentType, Transaction trans) {
		// Every privilege record is loaded and may be rewritten in the same transaction.
		DAOSet<ZDPrivilege> daoSet = new ZDPrivilege().query();
		if(daoSet!=null&&daoSet.size()>0){
			for(ZDPrivilege dao: daoSet){
				boolean ischange = false;
				Privilege p = new Privilege();
				// The record's stored string is parsed into a Privilege so rights can be tested
				// and added.
				p.parse(dao.getPrivs());
				for(ZCCatalog catalog:catalogs){
					// Catalog privilege items tied to another content type are skipped, and items
					// with no content type apply to all.
					for (ICatalogPrivItem item : CatalogPrivService.getInstance().getAll()) {
						if (item.getContentType() != null && !item.getContentType().equals(contentType)) {
							continue;
						}
						// A right held on the parent catalog is granted for the new catalog.
						if (p.hasPriv(item.getExtendItemID() + "." + catalog.getParentID())) {
							p.put(1, item.getExtendItemID() + "." + catalog.getID());
							ischange = true;
						}
					}
					// The Content and base Catalog rights are inherited from the parent the same
					// way.
					if (p.hasPriv("com.fenvoza.cms.Catalog.Content." + catalog.getParentID())) {
						p.put(1, "com.fenvoza.cms.Catalog.Content." + catalog.getID());
						ischange = true;
					}

					if (p.hasPriv("com.fenvoza.cms.Catalog." + catalog.getParentID())) {
						p.put(1, "com.fenvoza.cms.Catalog." + catalog.getID());
						ischange = true;
					}
				}

				// The current user's own user-owned record gets every matching item on each new
				// catalog, whether or not the parent grants it.
				if ("U".equals(dao.getOwnerType()) && User.getUserName().equals(dao.getOwner())) {
					Privilege userPriv = new Privilege();
					for(ZCCatalog catalog:catalogs){
					for (ICatalogPrivItem item : CatalogPrivService.getInstance().getAll()) {
						if (item.getContentType() != null && !item.getContentType().equals(contentType)) {
							continue;
						}
						userPriv.put(1, item.getExtendItemID() + "." + catalog.getID());
					}
					userPriv.put(1, "com.fenvoza.cms.Catalog.Content." + catalog.getID());
					userPriv.put(1, "com.fenvoza.cms.Catalog." + catalog.getID());
					}
					p.union(userPriv);
					ischange = true;
				}

				// Changed records are saved and their platform cache entry is replaced; owner
				// types other than "R" use the BranchPriv key.
				if (ischange) {
					dao.setPrivs(p.toString());
					dao.setModifyTime(new Date());
					dao.setModifyUser(User.getUserName());
					trans.add(dao, 2);
					String type = "BranchPriv";
					if ("R".equals(dao.getOwnerType())) {
						type = "RolePriv";
					} else if ("B".equals(dao.getOwnerType())) {
						type = "BranchPriv";
					}
					CacheManager.remove("Platform", type, dao.getOwner());
					CacheManager.set("Platform", type, dao.getOwner(), p);
				}
			}
		}
	}
	
	/**查询栏目模板是否包含移端模板*/
	@Priv
	public void initCatalogTemplate(){
		long catalogID = $L("ID");
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
		if (ObjectUtil.empty(catalog)) {
			return;
		}
		String platformID = $V("PlatformID");
		// Template type IDs are sent for every platform, including "pc".
		IContentType ct = ContentTypeService.getContentType(catalog.getContentType(), catalog.getSiteID());
		$S("DetailTemplateType", ct.getDetailTemplateTypeID());
		$S("ListTemplateType", ct.getListTemplateTypeID());
		// For "pc" the catalog's own columns are returned unchanged.
		if ("pc".equals(platformID)) {
			Response.putAll(catalog.toMapx());
			return;
		}
		Mapx<String, Object> map = new Mapx<String, Object>();
		// Other platforms use the first ZCPlatformProperty row for this catalog, platform and
		// site, whose templates and parsed properties replace the catalog's values.
		DAOSet<ZCPlatformProperty> set = new ZCPlatformProperty().query(new Q("where CatalogID=? and PlatformID=? and SiteID=?",catalog.getID(),platformID,catalog.getSiteID()));
		if(set!=null && set.size()>0){
			map.putAll(catalog.toMapx());
			ZCPlatformProperty platformProperty = set.get(0);
			map.put("IndexTemplate", platformProperty.getIndexTemplate());
			map.put("DetailTemplate", platformProperty.getDetailTemplate());
			map.put("ListTemplate", platformProperty.getListTemplate());
			String config = platformProperty.getProperties();
			if (StringUtil.isNotEmpty(config)) {
				map.putAll(PropertyUtil.parse(config));
			}
		}
		// When no platform row exists, the map is empty and only the template types set above
		// reach the screen.
		Response.putAll(map);
		
	}
}
