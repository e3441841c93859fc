/*
 * Backs a screen that assigns privileges on one site, catalog or content node (request ID) to
 * branches, roles or users (OwnerType B, R or U), limited to owners whose branch inner code starts
 * with the current user's branch code. Each privilege key is an extend item ID, a dot and the node
 * ID, plus one root key per node type. init works out which keys each owner holds and which are
 * locked. bindOwnerList lists the owners, bindPrivColumnList the item columns, and
 * bindPrivItemList each owner's cells. save diffs the submitted map against stored privileges,
 * writes the changes in one transaction and then clears role and branch caches.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ICatalogPrivItem;
import com.fenvoza.contentcore.ISitePrivItem;
import com.fenvoza.contentcore.service.CatalogPrivService;
import com.fenvoza.contentcore.service.SitePrivService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.util.PlatformCache;
import com.fenvoza.schema.ZDPrivilege;

import java.util.Iterator;
import java.util.List;

@Alias("AssignPriv")
public class AssignPrivUI extends UIFacade {
	/**
	 * Publishes PrivsMapx (owner to held keys) and UnCheckableMapx (owner to keys that come from a
	 * full-privilege flag or, for users, from a role). Each map holds only owners with at least
	 * one entry.
	 */
	@Priv
	public void init() {
		// 站点/栏目/内容
		String ownerType = $V("OwnerType"); // 分发对象的类型：R-角色，U-用户,B-分支机构
		String id = $V("ID");
		String privType = $V("PrivType"); // 权限类型：site-站点,catalog-栏目,content-内容
		DataTable dt = null;
		// The LIKE prefix takes the user's branch and every code that extends it, e.g. user branch
		// 0001 matches 0001 and 00010002.
		if ("B".equals(ownerType)) {
			dt = new Q("select BranchInnerCode as Owner from ZDBranch where BranchInnerCode like ?", new Object[] {
					User.getBranchInnerCode() + "%" }).executeDataTable();
		} else if ("R".equals(ownerType)) {
			dt = new Q("select RoleCode as Owner from ZDRole where BranchInnerCode like ?", new Object[] {
					User.getBranchInnerCode() + "%" }).executeDataTable();
		} else if ("U".equals(ownerType)) {
			dt = new Q("select UserName as Owner from ZDUser where BranchInnerCode like ?", new Object[] {
					User.getBranchInnerCode() + "%" }).executeDataTable();
		}
		// An unknown OwnerType leaves dt null. Either that or an empty result returns before any
		// attribute is set.
		if (dt == null || dt.getRowCount() <= 0) {
			return;
		}

		Mapx<String, Mapx<String, String>> privs = new Mapx<>();// 权限数据
		Mapx<String, Mapx<String, String>> unCheckableMapx = new Mapx<>();// 设置无效权限数据--只有角色指定的用户设置才能用到
		for (DataRow dr : dt) {
			String ownerid = dr.getString("Owner");
			Privilege p = PrivBL.getPrivilege(ownerType, ownerid);
			Mapx<String, String> ownerprivs = new Mapx<String, String>();
			Mapx<String, String> uncheckprivs = new Mapx<String, String>();

			// A full-privilege owner gets every item put in both maps, and the per-item lookups
			// are skipped.
			boolean fullPrivFlag = PrivBL.getFullPrivFlag(ownerType, ownerid);
			if ("site".equalsIgnoreCase(privType)) {
				List<ISitePrivItem> sitePrivItems = SitePrivService.getInstance().getAll();
				for (ISitePrivItem item : sitePrivItems) {
					// E.g. extend item ID X on node 12 gives key X.12.
					String privID = item.getExtendItemID() + "." + id;
					if (fullPrivFlag) {
						ownerprivs.put(privID, "1");
						uncheckprivs.put(privID, "1");
						continue;
					}

					if (p != null && p.hasPriv(privID)) {
						ownerprivs.put(privID, "1");
					}
					// For users, a key held by any of the user's roles is marked uncheckable, even
					// if the user also holds it directly.
					if ("U".equals(ownerType) && ObjectUtil.notEmpty(ownerid)) {
						String roleCodes = PlatformCache.getUserRole(ownerid);
						for (String code : StringUtil.splitEx(roleCodes, ",")) {
							Privilege rolePriv = PrivBL.getRolePriv(code);
							if (rolePriv != null && rolePriv.hasPriv(privID)) {
								uncheckprivs.put(privID, "1");
							}
						}
					}
				}
				// The stored root Site key is copied first, but it is overwritten with 1 below
				// whenever any item is held.
				if (p.containsKey("com.fenvoza.cms.Site." + id)) {
					ownerprivs.put("com.fenvoza.cms.Site." + id, p.getString("com.fenvoza.cms.Site." + id));
				}
				// Owners that hold no item of this node are left out of privs.
				if (ownerprivs != null && ownerprivs.size() > 0) {
					ownerprivs.put("com.fenvoza.cms.Site." + id, "1");
					privs.put(ownerid, ownerprivs);
				}
				if (uncheckprivs != null && uncheckprivs.size() > 0) {
					uncheckprivs.put("com.fenvoza.cms.Site." + id, "1");
					unCheckableMapx.put(ownerid, uncheckprivs);
				}
			} else if ("catalog".equalsIgnoreCase(privType)) {
				List<ICatalogPrivItem> catalogPrivItems = CatalogPrivService.getInstance().getAll();
				for (ICatalogPrivItem item : catalogPrivItems) {
					if (item.isContentPriv()) {
						continue;
					}
					String privID = item.getExtendItemID() + "." + id;
					if (fullPrivFlag) {
						ownerprivs.put(privID, "1");
						uncheckprivs.put(privID, "1");
						continue;
					}
					if (p != null && p.hasPriv(privID)) {
						ownerprivs.put(privID, "1");
					}
					if ("U".equals(ownerType) && ObjectUtil.notEmpty(ownerid)) {
						String roleCodes = PlatformCache.getUserRole(ownerid);
						for (String code : StringUtil.splitEx(roleCodes, ",")) {
							Privilege rolePriv = PrivBL.getRolePriv(code);
							if (rolePriv != null && rolePriv.hasPriv(privID)) {
								uncheckprivs.put(privID, "1");
							}
						}
					}
				}
				if (p.containsKey("com.fenvoza.cms.Catalog." + id)) {
					ownerprivs.put("com.fenvoza.cms.Catalog." + id, p.getString("com.fenvoza.cms.Catalog." + id));
				}
				if (ownerprivs != null && ownerprivs.size() > 0) {
					ownerprivs.put("com.fenvoza.cms.Catalog." + id, "1");
					privs.put(ownerid, ownerprivs);
				}
				if (uncheckprivs != null && uncheckprivs.size() > 0) {
					uncheckprivs.put("com.fenvoza.cms.Catalog." + id, "1");
					unCheckableMapx.put(ownerid, uncheckprivs);
				}
			} else if ("content".equalsIgnoreCase(privType)) {
				List<ICatalogPrivItem> catalogPrivItems = CatalogPrivService.getInstance().getAll();
				for (ICatalogPrivItem item : catalogPrivItems) {
					if (!item.isContentPriv()) {
						continue;
					}
					String privID = item.getExtendItemID() + "." + id;
					if (fullPrivFlag) {
						ownerprivs.put(privID, "1");
						uncheckprivs.put(privID, "1");
						continue;
					}
					if (p != null && p.hasPriv(privID)) {
						ownerprivs.put(privID, "1");
					}
					if ("U".equals(ownerType) && ObjectUtil.notEmpty(ownerid)) {
						String roleCodes = PlatformCache.getUserRole(ownerid);
						for (String code : StringUtil.splitEx(roleCodes, ",")) {
							Privilege rolePriv = PrivBL.getRolePriv(code);
							if (rolePriv != null && rolePriv.hasPriv(privID)) {
								uncheckprivs.put(privID, "1");
							}
						}
					}
				}
				if (p.containsKey("com.fenvoza.cms.Catalog.Content." + id)) {
					ownerprivs.put("com.fenvoza.cms.Catalog.Content." + id,
							p.getString("com.fenvoza.cms.Catalog.Content." + id));
				}
				if (ownerprivs != null && ownerprivs.size() > 0) {
					ownerprivs.put("com.fenvoza.cms.Catalog.Content." + id, "1");
					privs.put(ownerid, ownerprivs);
				}
				if (uncheckprivs != null && uncheckprivs.size() > 0) {
					uncheckprivs.put("com.fenvoza.cms.Catalog.Content." + id, "1");
					unCheckableMapx.put(ownerid, uncheckprivs);
				}
			}
		} // 循环结束

		if (privs != null && privs.size() > 0) {
			$S("PrivsMapx", privs);
		}
		if (unCheckableMapx != null && unCheckableMapx.size() > 0) {
			$S("UnCheckableMapx", unCheckableMapx);
		}
	}

	/**
	 * Binds the owners that hold this node's root key or that PrivBL reports as in branch
	 * privilege range. Each row carries Owner, Name, OwnerType and OwnerItem.
	 */
	@Priv
	public void bindOwnerList(final ListAction la) {
		final String ownerType = $V("OwnerType");
		String privType = $V("PrivType");
		String id = $V("ID");
		// For an unknown PrivType the root key stays empty and is still used by the filter below.
		String privItem = "";
		if ("site".equalsIgnoreCase(privType)) {
			privItem = "com.fenvoza.cms.Site." + id;
		} else if ("catalog".equalsIgnoreCase(privType)) {
			privItem = "com.fenvoza.cms.Catalog." + id;
		} else if ("content".equalsIgnoreCase(privType)) {
			privItem = "com.fenvoza.cms.Catalog.Content." + id;
		}

		Q qb = null;
		if ("B".equalsIgnoreCase(ownerType)) {
			qb = new Q(
					"select BranchInnerCode as Owner,ParentInnerCode,Name from ZDBranch where BranchInnerCode like ? order by OrderFlag",
					new Object[] { User.getBranchInnerCode() + "%" });
		} else if ("R".equalsIgnoreCase(ownerType)) {
			qb = new Q("select RoleCode as Owner,RoleName as Name,BranchInnerCode from ZDRole where BranchInnerCode like ?",
					new Object[] { User.getBranchInnerCode() + "%" });
		} else if ("U".equalsIgnoreCase(ownerType)) {
			qb = new Q("select UserName as Owner,UserName as Name,BranchInnerCode from ZDUser where BranchInnerCode like ? ",
					new Object[] { User.getBranchInnerCode() + "%" });
		}
		// An unknown OwnerType binds nothing.
		if (qb == null) {
			return;
		}
		DataTable dt = qb.fetch();

		final String prefix = privItem;
		dt = dt.filter(new Filter<DataRow>() {
			@Override
			public boolean filter(DataRow dr) {
				String ownerid = dr.getString("Owner");
				Privilege p = PrivBL.getPrivilege(ownerType, ownerid);
				if (!p.hasPriv(prefix) && PrivBL.isInBranchPrivRange(ownerType, ownerid, prefix) == false) {
					return false;
				}
				return true;
			}
		});
		// Branches are reordered into tree order by Owner and ParentInnerCode and get an Indent
		// column.
		if ("B".equalsIgnoreCase(ownerType)) {
			dt = DataGridAction.sortTreeDataTable(dt, "Owner", "ParentInnerCode");
			dt.insertColumn("Indent");
		}
		LangUtil.decode(dt, "Name");
		dt.insertColumn("OwnerType");
		dt.insertColumn("OwnerItem");

		for (DataRow dr : dt) {
			if ("B".equalsIgnoreCase(ownerType)) {
				String indent = "";
				// Level 1 gets no indent. Level 3 gets two runs of two full-width spaces.
				for (int i = 1; i < dr.getInt("_TreeLevel"); i++) {
					indent += "　　";
				}
				dr.set("Indent", indent);
			}
			// OwnerType set here is read back by bindPrivItemList from the parent row.
			dr.set("OwnerType", ownerType);
			dr.set("OwnerItem", privItem);
		}

		la.bindData(dt);
	}

	/**
	 * Binds one Item/Name row per privilege item, using the same getAll order and content flag
	 * split as bindPrivItemList. This gives the same item count and order.
	 */
	@Priv
	public void bindPrivColumnList(ListAction la) {
		String privType = $V("PrivType");
		DataTable dt = new DataTable();
		dt.insertColumn("Item");
		dt.insertColumn("Name");
		if ("site".equalsIgnoreCase(privType)) {
			List<ISitePrivItem> sitePrivItems = SitePrivService.getInstance().getAll();
			for (ISitePrivItem item : sitePrivItems) {
				dt.insertRow(new Object[] { item.getExtendItemID(), LangUtil.get(item.getExtendItemName()) });
			}
		} else if ("catalog".equalsIgnoreCase(privType)) {
			List<ICatalogPrivItem> catalogPrivItems = CatalogPrivService.getInstance().getAll();
			for (ICatalogPrivItem item : catalogPrivItems) {
				if (!item.isContentPriv()) {
					dt.insertRow(new Object[] { item.getExtendItemID(), LangUtil.get(item.getExtendItemName()) });
				}
			}
		} else if ("content".equalsIgnoreCase(privType)) {
			List<ICatalogPrivItem> catalogPrivItems = CatalogPrivService.getInstance().getAll();
			for (ICatalogPrivItem item : catalogPrivItems) {
				if (item.isContentPriv()) {
					dt.insertRow(new Object[] { item.getExtendItemID(), LangUtil.get(item.getExtendItemName()) });
				}
			}
		}
		la.bindData(dt);
	}

	/**
	 * Builds one row per item for the owner in the parent list's current row, so it only works
	 * nested inside the owner list. Rows the owner can't use keep their position as blank rows.
	 */
	@Priv
	public void bindPrivItemList(ListAction la) {
		String privType = $V("PrivType");
		String id = $V("ID");
		String ownerid = la.getParentCurrentDataRow().getString("Owner");
		String ownerType = la.getParentCurrentDataRow().getString("OwnerType");

		DataTable dt = new DataTable();
		dt.insertColumn("Item");
		dt.insertColumn("Name");
		dt.insertColumn("Disabled");
		Privilege p = PrivBL.getPrivilege(ownerType, ownerid);
		// bp holds the owner's branch privilege range. A key in it enables an item even when p
		// lacks it.
		Privilege bp = PrivBL.getBranchPrivilegeRange(ownerType, ownerid);
		boolean isFullPriv = PrivBL.getFullPrivFlag(ownerType, ownerid);

		// 分支机构使用上级机构的全部权限标志
		if (ownerType.equals("B") && ownerid.length() > 4) {
			// E.g. owner 00010002 reads the flag of 0001. Codes of four characters or fewer keep
			// their own flag.
			isFullPriv = PrivBL.getFullPrivFlag(ownerType, ownerid.substring(0, ownerid.length() - 4));
		}

		// rp gathers only the user's role privileges, skipping empty role codes. Each role is also
		// merged into p, so role-granted keys count as held in the checks below.
		Privilege rp = new Privilege();
		if (ownerType.equals("U")) {
			String roleCodes = PlatformCache.getUserRole(ownerid);
			for (String roleCode : StringUtil.splitEx(roleCodes, ",")) {
				if (ObjectUtil.empty(roleCode)) {
					continue;
				}
				Privilege rolePriv = PrivBL.getRolePriv(roleCode);
				rp.union(rolePriv);
				p.union(rolePriv);
			}
		}

		if ("site".equalsIgnoreCase(privType)) {
			List<ISitePrivItem> sitePrivItems = SitePrivService.getInstance().getAll();
			for (ISitePrivItem item : sitePrivItems) {
				String privID = item.getExtendItemID() + "." + id;
				// The admin user, a held key, a key in branch range or the full flag enables the
				// item. Otherwise a blank row with Disabled set is added.
				if ((ownerType.equals("U") && ownerid.equals(AdminUserName.getValue())) || p.hasPriv(privID)
						|| bp.hasPriv(privID) || isFullPriv) {
					dt.insertRow(new Object[] { item.getExtendItemID(), LangUtil.get(item.getExtendItemName()) });
				} else {
					dt.insertRow(new Object[] { "", "", "disabled" });
				}
			}
		} else if ("catalog".equalsIgnoreCase(privType)) {
			List<ICatalogPrivItem> catalogPrivItems = CatalogPrivService.getInstance().getAll();
			for (ICatalogPrivItem item : catalogPrivItems) {
				String checked = "";
				if (!item.isContentPriv()) {
					String privID = item.getExtendItemID() + "." + id;
					// The admin user skips the hold and content-type checks. Items are only
					// pre-checked when a role grants them.
					if (ownerType.equals("U") && ownerid.equals(AdminUserName.getValue())) { // 用户的特殊处理
						if (rp.hasPriv(privID)) {
							checked = "checked='true'";
						}
					} else {
						// Other owners get a disabled blank row when neither p, bp nor the full
						// flag covers the key.
						if (!p.hasPriv(privID) && !bp.hasPriv(privID) && !isFullPriv) {
							dt.insertRow(new Object[] { "", "", "disabled" });
							continue;
						}
						// An item tied to a content type other than the catalog's own gets a blank
						// row with no Disabled value.
						if (ObjectUtil.notEmpty(item.getContentType())
								&& ObjectUtil.notEqual(CatalogUtil.getDAO(id).getContentType(), item.getContentType())) {
							dt.insertRow(new Object[] { "", "" });
							continue;
						}
					}
					// checked is non-empty only on the admin path.
					dt.insertRow(new Object[] { item.getExtendItemID(), LangUtil.get(item.getExtendItemName()), checked });
				}
			}
		} else if ("content".equalsIgnoreCase(privType)) {
			// Same rules as the catalog branch, applied to content-flagged items.
			List<ICatalogPrivItem> catalogPrivItems = CatalogPrivService.getInstance().getAll();
			for (ICatalogPrivItem item : catalogPrivItems) {
				String checked = "";
				if (item.isContentPriv()) {
					String privID = item.getExtendItemID() + "." + id;
					if (ownerType.equals("U") && ownerid.equals(AdminUserName.getValue())) { // 用户的特殊处理
						if (rp.hasPriv(privID)) {
							checked = "checked='true'";
						}
					} else {
						if (!p.hasPriv(privID) && !bp.hasPriv(privID) && !isFullPriv) {
							dt.insertRow(new Object[] { "", "", "disabled" });
							continue;
						}
						if (ObjectUtil.notEmpty(item.getContentType())
								&& ObjectUtil.notEqual(CatalogUtil.getDAO(id).getContentType(), item.getContentType())) {
							dt.insertRow(new Object[] { "", "" });
							continue;
						}
					}
					dt.insertRow(new Object[] { item.getExtendItemID(), LangUtil.get(item.getExtendItemName()), checked });
				}
			}
		}
		la.bindData(dt);
	}

	/**
	 * Expects Data as a map from owner to (privilege key to value). A value of 1 means granted,
	 * and any other value means revoked.
	 */
	@Priv
	public void save() {
		Mapx<String, Mapx<String, String>> privs = (Mapx<String, Mapx<String, String>>) Request.get("Data"); // 权限数据
		String ownerType = $V("OwnerType");
		if (privs != null && privs.size() > 0) {
			DataTable dt = null;
			// Branch codes are loaded only for owner type B. A B key not found among them is
			// skipped without any change.
			if ("B".equalsIgnoreCase(ownerType)) {
				dt = new Q("select BranchInnerCode from ZDBranch where BranchInnerCode like ? order by orderflag desc",
						new Object[] { User.getBranchInnerCode() + "%" }).executeDataTable();
			}

			boolean allNotChange = true; // 全部没有发生变化
			DAOSet<ZDPrivilege> set = new DAOSet<ZDPrivilege>();// 缓存要修改权限的Owner
			Transaction tran = new Transaction();
			for (String key : privs.keySet()) { // 循环页面传回来的Mapx
				Mapx<String, String> changeprivs = privs.get(key); // 当前机构要改变成的权限
				Privilege p = PrivBL.getPrivilege(ownerType, key); // 当前机构原始权限
				boolean ischange = false;

				if ("B".equalsIgnoreCase(ownerType) && dt != null && dt.getRowCount() > 0) {
					for (DataRow dr : dt) {
						if (dr.getString("BranchInnerCode").equals(key)) {
							for (String privitem : changeprivs.keySet()) {
								// Held but submitted as other than 1 counts as a change, and so
								// does not held but submitted as 1. E.g. X.12 held and sent as 0,
								// or not held and sent as 1.
								if (p.hasPriv(privitem) && !changeprivs.getString(privitem).equals("1")) {
									p.put(0, privitem);
									ischange = true;
								}
								if (!p.hasPriv(privitem) && changeprivs.getString(privitem).equals("1")) {
									p.put(1, privitem);
									ischange = true;
								}
							}
							break;
						}
					}
				} else {
					for (String privitem : changeprivs.keySet()) {
						if (p.hasPriv(privitem) && !changeprivs.getString(privitem).equals("1")) {
							p.put(0, privitem);
							ischange = true;
						}
						if (!p.hasPriv(privitem) && changeprivs.getString(privitem).equals("1")) {
							p.put(1, privitem);
							ischange = true;
						}
					}
				}

				// setPriv gets the owner's whole submitted map, not just the changed keys, and
				// adds its work to tran and set.
				if (ischange) {
					allNotChange = false;
					PrivBL.setPriv(set, key, ownerType, tran, changeprivs);
				}

			}
			// With no owner changed, nothing is committed.
			if (allNotChange) {
				fail(Lang.get("Contentcore.TemplateNoChange"));
			} else {
				// Cache entries are removed only after a successful commit, and only for role and
				// branch owners in set.
				if (tran.commit()) {
					// 循环删除每个分发对象角色或分支机构的缓存
					for (ZDPrivilege p : set) {
						if ("R".equals(p.getOwnerType())) {
							CacheManager.remove("Platform", "RolePriv", p.getOwner());
						} else if ("B".equals(p.getOwnerType())) {
							CacheManager.remove("Platform", "BranchPriv", p.getOwner());
						}
					}
					success(Lang.get("Common.SaveSuccess"));
				} else {
					// On failure the exception message from the transaction is appended to the
					// save failed text.
					fail(Lang.get("Common.SaveFailed") + tran.getExceptionMessage());
				}
			}
		} else {
			fail(Lang.get("Contentcore.TemplateNoChange"));
		}
	}

}
