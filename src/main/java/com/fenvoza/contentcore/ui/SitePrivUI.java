/*
 * Backs the site-permission screens for roles, users and branches, each identified by the
 * request's Type and ID values. bindSiteList lists the sites the holder can see as an indented
 * tree with checked flags. bindPrivItemList is bound inside each site row and lists the registered
 * site privilege items for that row's site, with checked and disabled flags. save removes keys
 * that point to sites or catalogs that no longer exist, then passes the request on to PrivBL.save.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ISitePrivItem;
import com.fenvoza.contentcore.service.SitePrivService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.bl.PrivBL;

@Alias("SitePriv")
public class SitePrivUI extends UIFacade {

	@Priv("Platform.Role||Platform.User||Platform.Branch")
	public void bindSiteList(ListAction la) {
		String id = $V("ID");
		String type = $V("Type");
		// Without an ID nothing is bound, so the list stays empty.
		if (StringUtil.isNull(id)) {
			return;
		}
		final Privilege privilege = PrivBL.getCurrentPrivilege(type, id);
		final boolean fullPrivFlag = PrivBL.getFullPrivFlag(type, id);
		Q qb = new Q("select * from ZCSite order by orderflag");
		DataTable dt = qb.fetch();
		// 过滤不需要的数据
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr) {
				// A site is kept if the holder has its privilege directly or the site lies within
				// the branch privilege range. The ID is the fixed prefix plus the site ID, e.g.
				// site 5 gives com.fenvoza.cms.Site.5.
				String privID = "com.fenvoza.cms.Site." + dr.getString("ID");
				if (privilege.hasPriv(privID) || PrivBL.isInBranchPrivRange(type, id, privID)) {
					return true;
				} else {
					return false;
				}
			}
		});
		// Rows are put into parent-child order by ID and ParentID before the display columns are
		// added.
		dt = DataGridAction.sortTreeDataTable(dt, "ID", "ParentID");
		dt.insertColumn("Checked");
		dt.insertColumn("PrivMemo");
		dt.insertColumn("Indent");
		for (DataRow dr : dt) {
			String siteID = dr.getString("ID");
			// A site visible only through the branch range stays unchecked unless the
			// full-privilege flag is set.
			if (privilege.hasPriv("com.fenvoza.cms.Site." + siteID) || fullPrivFlag) {
				dr.set("Checked", "checked='true'");
			}
			String indent = "";
			// Adds one pair of full-width spaces for each level below the first, e.g. a row at
			// _TreeLevel 3 gets two pairs.
			for (int i = 1; i < dr.getInt("_TreeLevel"); i++) {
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
		DataTable dt = new DataTable();
		dt.insertColumn("Item");
		dt.insertColumn("Name");
		dt.insertColumn("Checked");
		dt.insertColumn("Disabled");
		// The site comes from the enclosing list's current row. With no parent row it is null, and
		// every item is listed enabled and unchecked.
		String siteID = la.getParentCurrentDataRow() == null ? null : la.getParentCurrentDataRow().getString("ID");
		if (StringUtil.isNull(id)) {
			return;
		}
		Privilege privilege = PrivBL.getCurrentPrivilege(type, id);
		boolean fullPrivFlag = PrivBL.getFullPrivFlag(type, id);
		for (ISitePrivItem item : SitePrivService.getInstance().getAll()) {
			String checked = "";
			// An item's privilege ID is the item's extend ID, a dot, and the site ID.
			String privID = item.getExtendItemID() + "." + siteID;
			if (ObjectUtil.notEmpty(siteID)) {
				// Items outside both the holder's own privileges and the branch range are still
				// listed, but disabled and unchecked.
				if ((privilege.hasPriv(privID) || PrivBL.isInBranchPrivRange(type, id, privID))) {
					// Items reachable only through the branch range are checked only when the
					// full-privilege flag is set.
					if ((privilege != null && privilege.hasPriv(privID)) || fullPrivFlag) {
						checked = "checked='true'";
					}
				} else {
					dt.insertRow(new Object[] { item.getExtendItemID(), LangUtil.get(item.getExtendItemName()),
							checked, "disabled" });
					continue;
				}

			}
			dt.insertRow(new Object[] { item.getExtendItemID(), LangUtil.get(item.getExtendItemName()), checked, "" });
		}

		la.bindData(dt);
	}

	@SuppressWarnings("unchecked")
	@Priv("Platform.Role.SetPriv||Platform.User.SetPriv||Platform.Branch.SetPrivRange")
	public void save() {
		Mapx<String, String> map = (Mapx<String, String>) Request.get("Data");
		// Keys are copied to an array first because entries are removed from the map during the
		// loop.
		for (String key : map.keySet().toArray(new String[0])) {
			if (key.startsWith("com.fenvoza.cms.Site.")) {
				String id = key.substring("com.fenvoza.cms.Site.".length());
				// With a further segment the site ID is the last one, e.g.
				// "com.fenvoza.cms.Site.X.12" gives "12".
				if (id.indexOf(".") > 0) {
					id = id.substring(id.lastIndexOf(".") + 1);
				}
				// Only numeric IDs are checked; a key whose last segment is not a number is kept
				// unchanged.
				if (NumberUtil.isLong(id)) {
					if (SiteUtil.getDAO(id) == null) {
						map.remove(key);
					}
				}
			}
			if (key.startsWith("com.fenvoza.cms.Catalog.")) {
				String id = key.substring("com.fenvoza.cms.Catalog.".length());
				if (id.indexOf(".") > 0) {
					id = id.substring(id.lastIndexOf(".") + 1);
				}
				if (NumberUtil.isLong(id) && CatalogUtil.getDAO(id) == null) {
					map.remove(key);
				}
			}
		}
		// The pruned map replaces the request data, so PrivBL.save sees only the remaining keys.
		Request.put("Data", map);
		PrivBL.save(Request, Response);
	}
}
