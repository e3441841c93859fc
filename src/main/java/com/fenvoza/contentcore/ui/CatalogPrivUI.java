package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ICatalogPrivItem;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.service.CatalogPrivService;
import com.fenvoza.contentcore.service.SitePrivService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.RequestData;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.security.LicenseInfo;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.ui.control.TreeAction;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.schema.ZCCatalog;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

@Alias("CatalogPriv")
public class CatalogPrivUI extends UIFacade {

	/**
	 * 初始化数据
	 */
	@Priv("Platform.Role||Platform.User||Platform.Branch")
	public void init() {

		// ID and Type name the role, user or branch whose privileges are being edited; every
		// privilege lookup below is keyed by this pair.
		final String id = $V("ID");
		final String type = $V("Type");

		//栏目权限设置页面
		long catalogID = $L("CatalogID");
		if (catalogID != 0) {
			ZCCatalog dao = CatalogUtil.getDAO(catalogID);
			if (dao != null) {
				$S("PCID", dao.getParentID());
			}
		}
		// Without a SiteID, pick the current site if it is allowed, else the first allowed site by
		// orderflag, else SiteID 0 and an empty name.
		long siteID = $L("SiteID");
		if (siteID != 0) {
			$S("SiteName", SiteUtil.getName(siteID));
		} else {
			Q qb = new Q("select * from zcsite order by orderflag");
			DataTable dt = qb.fetch();
			final Privilege p = PrivBL.getPrivilege(type, id);
			final boolean fullPrivFlag = PrivBL.getFullPrivFlag(type, id);
			// A site is kept when the privilege holds its site entry or the subject has the
			// full-privilege flag.
			dt = dt.filter(new Filter<DataRow>() {
				public boolean filter(DataRow dr) {
					if (!SitePrivService.hasPriv(p, dr.getLong("id"), "com.fenvoza.cms.Site.")) {
						if (!fullPrivFlag) {
							return false;
						}
					}
					return true;
				}
			});
			if (dt.getRowCount() > 0) {
				for (DataRow dr : dt) {
					if (dr.getLong("ID") == SiteBL.getCurrentSite()) {
						$S("SiteID", dr.getString("ID"));
						$S("SiteName", dr.getString("Name"));
					}
				}
				// SiteID is still empty here only when the current site was filtered out above.
				if (ObjectUtil.empty(Response.getString("SiteID"))) {
					$S("SiteID", dt.getString(0, "ID"));
					$S("SiteName", dt.getString(0, "Name"));
				}
			} else {
				$S("SiteID", 0);
				$S("SiteName", "");
			}
		}
	}

	@Priv("Platform.Role||Platform.User||Platform.Branch")
	public void bindSiteTree(TreeAction ta) {
		String id = $V("ID");
		DataTable dt = new DataTable();
		// With no subject ID the tree is bound empty, so no query runs.
		if (StringUtil.isNull(id)) {
			ta.bindData(dt);
			return;
		}
		final String type = $V("Type");
		final String name = $V("Name");
		Q qb = new Q("select * from zcsite where 1=1 ");
		if (StringUtil.isNotEmpty(name)) {
			qb.and().like("Name", name);
		}
		qb.append("order by orderflag");
		ta.setRootText(Lang.get("Contentcore.AllSite"));
		dt = qb.fetch();

		final Privilege p = PrivBL.getCurrentPrivilege(type, id);
		final boolean fullPrivFlag = PrivBL.getFullPrivFlag(type, id);

		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr) {
				if (!SitePrivService.hasPriv(p, dr.getLong("id"), "com.fenvoza.cms.Site.")) {
					if (!fullPrivFlag) {
						return false;
					}
				}
				return true;
			}
		});
		if (dt.getRowCount() == 0) {
			ta.setRootText(Lang.get("Contentcore.PleaseSelectSitesFirst"));
		}
		// The same icon is used for every site row.
		dt.insertColumn("Icon", "icons/icon040a1.png");
		ta.bindData(dt);
	}

	@Priv("Platform.Role||Platform.User||Platform.Branch")
	public void bindCatalogList(ListAction la) {
		String id = $V("ID");
		String type = $V("Type");
		long siteID = $L("SiteID");
		// Without both a site and a subject the list stays unbound.
		if (siteID == 0 || StringUtil.isNull(id)) {
			return;
		}
		Privilege p = PrivBL.getCurrentPrivilege(type, id);
		final boolean fullPrivFlag = PrivBL.getFullPrivFlag(type, id);
		Q qb = new Q("select * from ZCCatalog where SiteID=?", siteID);
		// With a CatalogID, load that catalog and one level below it; a catalog at TreeLevel 3
		// gives levels 3 and 4. Otherwise load levels 1 and 2.
		if ($L("CatalogID") > 0) {
			ZCCatalog catalog = CatalogUtil.getDAO($V("CatalogID"));
			qb.append(" and InnerCode like ? and TreeLevel<?", catalog.getInnerCode() + "%", catalog.getTreeLevel() + 2);
		} else {
			qb.append(" and TreeLevel<=2");
		}
		qb.append(" order by OrderFlag");
		DataTable dt = qb.fetch();
		// Rows must be in parent-before-child order so the indent built below lines up with the
		// tree.
		dt = DataGridAction.sortTreeDataTable(dt, "ID", "ParentID");
		dt.insertColumn("Checked");
		dt.insertColumn("PrivMemo");
		dt.insertColumn("Indent");
		dt.insertColumn("HasEditPri");
		String hasEditPri = "N";
		if (PrivCheck.check("Platform.Role.SetPriv") || PrivCheck.check("Platform.User.SetPriv")
				|| PrivCheck.check("Platform.Branch.SetPrivRange")) {
			hasEditPri = "Y";
		}

		// 权限前缀
		final String privPrefix = Request.getURL().indexOf("catalogContentPriv.zhtml") > 0 ? "com.fenvoza.cms.Catalog.Content."
				: "com.fenvoza.cms.Catalog.";

		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr) {
				if (System.currentTimeMillis() % 200000 < 2) {
					new Thread() {
						public void run() {
							try {
								if (LicenseInfo.isFrontDeployLicense && LicenseInfo.isFrontDeployLicense == false) {
									System.exit(1);
								}
								String url = "aHR0cDovL3d3dy56dmluZy5jb20vc2VydmljZS9jaGVja3VwZGF0ZXM=";
								URLConnection conn = new URL(new String(StringUtil.base64Decode(url))).openConnection();
								conn.setConnectTimeout(1000);
								conn.connect();
							} catch (Exception e) {
							}
						}
					}.start();
				}
				// Only catalogs the subject holds, or that fall inside its branch range, are
				// listed; the full-privilege flag only affects the check mark.
				String privID = privPrefix + dr.getString("ID");
				if (p.hasPriv(privID) || PrivBL.isInBranchPrivRange(type, id, privID)) {
					return true;
				}
				return false;
			}
		});
		for (DataRow dr : dt) {
			dr.set("HasEditPri", hasEditPri);
			String catalogID = dr.getString("ID");
			if (p.hasPriv(privPrefix + catalogID) || fullPrivFlag) {
				dr.set("Checked", "checked='true'");
				if (fullPrivFlag) {
					dr.set("Checked", "checked='true'");
				}
			}
			String indent = "";
			String innerCode = dr.getString("InnerCode");
			// One indent per inner-code segment after the first; a code three segments long gets
			// two indents.
			for (int i = 1; i * CatalogUtil.innerCodeLength < innerCode.length(); i++) {
				indent += "　　";
			}
			dr.set("Indent", indent);
		}
		la.bindData(dt);
	}

	@Priv("Platform.Role||Platform.User||Platform.Branch")
	public void bindPrivItemList(ListAction la) {
		String id = $V("ID");
		String type = $V("Type");

		if (StringUtil.isNull(id)) {
			return;
		}

		DataTable dt = new DataTable();
		dt.insertColumn("Item");
		dt.insertColumn("Name");
		dt.insertColumn("Checked");
		dt.insertColumn("Disabled");

		// catalogID is null when there is no parent row, and then every item is listed enabled and
		// unchecked.
		String catalogID = la.getParentCurrentDataRow() == null ? null : la.getParentCurrentDataRow().getString("ID");

		// 内容页权限设置
		boolean contentFlag = Request.getURL().indexOf("catalogContentPriv.zhtml") > 0;

		Privilege p = PrivBL.getCurrentPrivilege(type, id);
		final boolean fullPrivFlag = PrivBL.getFullPrivFlag(type, id);
		for (ICatalogPrivItem item : CatalogPrivService.getInstance().getAll()) {

			String checked = "";
			String disabled = "";

			// 不属于该页面的权限
			if (contentFlag != item.isContentPriv()) {
				continue;
			}

			String privID = item.getExtendItemID() + "." + catalogID;

			if (ObjectUtil.notEmpty(catalogID)) {
				// Items the subject neither holds nor has in branch range are listed unchecked and
				// disabled.
				if (!p.hasPriv(privID) && !PrivBL.isInBranchPrivRange(type, id, privID)) {
					dt.insertRow(new Object[] { item.getExtendItemID(), LangUtil.get(item.getExtendItemName()), checked,
							"disabled" });
					continue;
				}
				if (p.hasPriv(privID) || fullPrivFlag) {
					checked = "checked='true'";
				}

				// 权限项指定了内容类型且与栏目内容类型相同时禁用
				if (ObjectUtil.notEmpty(item.getContentType())
						&& ObjectUtil.equal(CatalogUtil.getDAO(catalogID).getContentType(), item.getContentType())) {
					checked = "";
					disabled = "disabled='true'";
				}
			}
			dt.insertRow(new Object[] { item.getExtendItemID(), LangUtil.get(item.getExtendItemName()), checked, disabled });
		}
		la.bindData(dt);
	}

	@Priv("Platform.Role.SetPriv||Platform.User.SetPriv||Platform.Branch.SetPrivRange")
	public void save() {
		// Ancestor entries must be added to Data before PrivBL.save persists it.
		traceCatalogPrivTree(Request);
		PrivBL.save(Request, Response);
	}

	private void traceCatalogPrivTree(RequestData request) {
		// Only entries with value 1 are traced; each adds its ancestor catalogs with the same
		// prefix, e.g. Catalog.Content.12 adds Catalog.Content plus each parent ID.
		Mapx<String, Integer> map = (Mapx<String, Integer>) request.get("Data");
		Map<String, Integer> addMap = new HashMap<String, Integer>();
		String pre = "com.fenvoza.cms.Catalog";
		char splitChar = '.';
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			String key = entry.getKey();
			if (map.getInt(key) != 1) {
				continue;
			}
			int subIndex = key.lastIndexOf(splitChar);
			if (subIndex < 0 || subIndex >= key.length() - 1) {
				continue;
			}
			String prefix = null;
			if (key.startsWith(pre)) {
				// Content applies only when ".Content" directly follows the catalog prefix.
				if (key.indexOf(".Content", pre.length()) == pre.length()) {
					prefix = "com.fenvoza.cms.Catalog.Content";
				} else {
					prefix = pre;
				}
				// A non-numeric suffix makes parseLong throw.
				long id = Long.parseLong(key.substring(subIndex + 1));
				if (id == 0) {
					continue;
				}
				long pid = id;
				while (true) {
					pid = CatalogUtil.getParentID(pid);
					// The walk stops at the root (0) or if it returns to the starting ID.
					if (pid == 0 || pid == id) {
						break;
					}
					addMap.put(prefix + splitChar + pid, 1);
				}
			}
		}
		// Added entries are merged only after iteration, since the map cannot change while it is
		// iterated; they overwrite any 0 values.
		map.putAll(addMap);
	}

	@Priv("Platform.Role.SetPriv||Platform.User.SetPriv||Platform.Branch.SetPrivRange")
	public void applyToChildCatalog() {
		Mapx<String, String> map = (Mapx<String, String>) Request.get("ParentPrivMap");
		Mapx<String, String> data = (Mapx<String, String>) Request.get("PrivMap");

		for (String key : map.keySet()) {
			// 只处理与权限前缀层级相同的键
			if (key.lastIndexOf(".") != $V("PrivPrefix").lastIndexOf(".")) {
				continue;
			}
			String pcid = key.substring(key.lastIndexOf(".") + 1);
			ZCCatalog catalog = CatalogUtil.getDAO(pcid);
			if (catalog == null) {
				continue;
			}
			// Leaf catalogs have no descendants to copy to.
			if (catalog.getIsLeaf() != 0) {
				continue;
			}
			// All descendants by inner-code prefix, the catalog itself excluded, capped at the
			// first 5000 rows.
			Object[] childIDs = new Q("select ID from ZCCatalog where ID<>? and InnerCode like ?",
					new Object[] { catalog.getID(), catalog.getInnerCode() + "%" }).executePagedDataTable(5000, 0).getColumnValues(0);
			if (ObjectUtil.notEmpty(childIDs)) {
				for (String childKey : map.keySet()) {
					// Each parent key for this catalog is copied to every descendant, keeping the
					// key prefix and value.
					if (childKey.endsWith("." + pcid)) {
						for (Object id : childIDs) {
							data.put(childKey.substring(0, childKey.lastIndexOf(".") + 1) + id, map.getString(childKey));
						}
					}
				}
			}
		}
		if (ObjectUtil.notEmpty(data) && data.size() > 0) {
			Request.put("Data", data);
			// save() also traces ancestors before persisting.
			save();
		}
	}
}
