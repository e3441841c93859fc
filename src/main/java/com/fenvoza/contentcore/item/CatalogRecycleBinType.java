/*
 * Handles deleted catalogs in the recycle bin, working on backup rows in BZCCatalog whose
 * BackupMemo is "Delete". Permanent deletion removes the selected backups and then recurses into
 * backed-up children that have no live row. Recovery rebuilds ZCCatalog rows from backups and
 * first restores any missing parents. Nothing is written directly: all changes are queued on the
 * caller's Transaction, and extension points are told about each delete and recovery. The list
 * method pages through deleted catalogs under one parent and shows one row per catalog ID.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.orm.BackupDAO;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.orm.DAOUtil;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.IRecyclableItem;
import com.fenvoza.platform.RecycbinListData;
import com.fenvoza.schema.ZCCatalog;

public class CatalogRecycleBinType implements IRecyclableItem {

	public static final String ID = "Catalog";

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return "@{Contentcore.CatalogRecycleBin}";
	}

	public void executeDeleteAction(String[] ids, Transaction trans) {
		BackupDAO<ZCCatalog> catalog = new BackupDAO<ZCCatalog>(ZCCatalog.class);
		// Selects the backup rows marked "Delete" for the given IDs and queues them on trans.
		DAOSet<BackupDAO<ZCCatalog>> set = catalog.query(new Q().where().eq("BackupMemo", "Delete").and().in(
				"id", ids));
		trans.add(set, 3);

		// Finds backed-up children of these IDs that have no live ZCCatalog row. Recursion goes
		// one tree level per call and stops at a level with no such children. For example,
		// deleting A with backed-up child B and grandchild C queues A, then B, then C.
		DataTable dt = new Q().select("ID").from("BZCCatalog").where().eq("BackupMemo", "Delete").and().in(
				"parentID", ids).and().not().exists().braceLeft().select("1").from("ZCCatalog").where().eq2(
				"id", "bzccatalog.id").braceRight().fetch();
		String[] backIDs = ObjectUtil.toStringArray(dt.getColumnValues(0));
		if (dt.getRowCount() > 0) {
			executeDeleteAction(backIDs, trans);
		}
		// The extension point runs once per recursion level, and deeper levels run it before their
		// parent level does.
		ExtendManager.invoke("com.fenvoza.contentcore.CatalogRecycleBinDelete", new Object[] { ids, trans });
	}

	public void executeRecoveryAction(String[] ids, Transaction trans) {
		// Only backups whose ID has no live catalog are recovered, so restoring an already live
		// catalog is a no-op.
		DAOSet<BackupDAO<ZCCatalog>> set = new BackupDAO<ZCCatalog>(ZCCatalog.class).query(new Q().where().eq(
				"BackupMemo", "Delete").and().in("id", ids).and().not().exists().braceLeft().select("1")
				.from("ZCCatalog").where().eq2("ID", "BZCCatalog.ID").braceRight());
		DAOSet<ZCCatalog> zset = DAOUtil.getDAOSetFromBackupDAOSet(set);
		if (ObjectUtil.notEmpty(zset)) {
			for (ZCCatalog schema : zset) {
				ZCCatalog temp = ContentCoreCache.getCatalog(schema.getSiteID(), schema.getParentID(), schema
						.getName());
				// A live catalog with the same site, parent and name blocks recovery. The method
				// then returns before anything is queued, so nothing is restored and no extension
				// point runs.
				if (ObjectUtil.notEmpty(temp)) {
					return;
				} else {
					temp = ContentCoreCache.getCatalog(schema.getParentID());
					// A parent that is neither live nor part of this same recovery batch is
					// restored first. If that fails, the whole recovery is abandoned.
					if (ObjectUtil.empty(temp)) {
						boolean notInRecovery = true;
						for (ZCCatalog pschema : zset) {
							if (pschema.getID() == schema.getParentID()) {
								notInRecovery = false;
								break;
							}
						}
						if (notInRecovery && !recoveryParentCatalog(Long.toString(schema.getParentID()), trans)) {
							return;
						}
						continue;
					}
				}
			}
		}

		// The backup rows are removed and the rebuilt catalogs are queued in the same transaction.
		trans.delete(set);
		trans.add(zset, 1);

		for (String id : ids) {
			ExtendManager.invoke("com.fenvoza.contentcore.CatalogRecycleBinRecovery", new Object[] { id, trans });
		}
	}

	/**
	 * Restores one missing ancestor, walking up the parent chain recursively. It returns false on
	 * a name clash or when a higher ancestor cannot be restored. If no backup matches the ID,
	 * nothing is checked and true is returned.
	 */
	private boolean recoveryParentCatalog(String ids, Transaction trans) {
		DAOSet<BackupDAO<ZCCatalog>> set = new BackupDAO<ZCCatalog>(ZCCatalog.class).query(new Q().where().eq(
				"BackupMemo", "Delete").and().in("id", ids).and().not().exists().braceLeft().select("1")
				.from("ZCCatalog").where().eq2("ID", "BZCCatalog.ID").braceRight());
		DAOSet<ZCCatalog> zset = DAOUtil.getDAOSetFromBackupDAOSet(set);
		if (ObjectUtil.notEmpty(zset)) {
			for (ZCCatalog schema : zset) {
				ZCCatalog temp = ContentCoreCache.getCatalog(schema.getSiteID(), schema.getParentID(), schema
						.getName());
				if (ObjectUtil.notEmpty(temp)) {
					return false;
				} else {
					temp = ContentCoreCache.getCatalog(schema.getParentID());
					if (ObjectUtil.empty(temp) && !recoveryParentCatalog(Long.toString(schema.getParentID()), trans)) {
						return false;
					}
					continue;
				}
			}
		}
		// The ancestor's row is queued only after its own ancestors were queued by the recursive
		// call.
		trans.add(zset, 1);
		return true;
	}

	public RecycbinListData getRecycleBinList(Mapx<String, Object> map, int pagesize, int pageindex,
			String sortString) {
		RecycbinListData rld = new RecycbinListData();
		long catalogID = map.getLong("CatalogID");
		String keyword = map.getString("Keyword");
		String startDate = map.getString("StartDate");
		String endDate = map.getString("EndDate");
		// The first query lists distinct deleted catalog IDs under the given parent that match the
		// filters and have no live row. The total count is taken from this query before paging.
		Q q = new Q("select distinct id from BZCCatalog where BackupMemo=?", "Delete");
		q.and().eq("ParentID", catalogID);
		if (StringUtil.isNotEmpty(keyword)) {
			q.and().like("Name", keyword.trim());
		}
		if (StringUtil.isNotEmpty(startDate)) {
			// StartDate and EndDate are parsed as yyyy-MM-dd and compared with BackupTime.
			q.and().ge("BackupTime", DateUtil.parse(startDate, "yyyy-MM-dd"));
		}
		if (StringUtil.isNotEmpty(endDate)) {
			q.and().le("BackupTime", DateUtil.parse(endDate, "yyyy-MM-dd"));
		}
		q.append(" and not exists (select 1 from ZCCatalog where ID=BZCCatalog.ID)");
		rld.setCount(q.fetch().getRowCount());
		q.append(sortString);
		// The same query is fetched again with the caller's sort and paging, which yields only
		// this page's IDs.
		DataTable dt = q.fetch(pagesize, pageindex);

		q = new Q().select("ID", "Name as Title", "BackupTime", "BackupOperator", "BackupNo").from(
				"BZCCatalog");
		q.where("BackupMemo", "Delete").and().in("ID", dt.getColumnValues(0));
		q.append(sortString);
		// A non-empty sortString is expected to hold its own order by, so id and BackupNo are
		// appended as extra keys. Otherwise an order by is created here.
		if (StringUtil.isNotEmpty(sortString)) {
			q.append(" ,id desc,BackupNo desc");
		} else {
			q.append(" order by id desc,BackupNo desc");
		}
		dt = q.fetch();
		if (dt == null) {
			return rld;
		}

		// A catalog can have several backups. With no sortString, rows come ordered by id desc and
		// then BackupNo desc, so keeping the first row of each ID run keeps its highest BackupNo.
		// The loop runs backwards so deletions do not shift rows still to be compared.
		for (int i = dt.getRowCount() - 1; i > 0; i--) {
			if (dt.getInt(i, "ID") == dt.getInt(i - 1, "ID")) {
				dt.deleteRow(i);
			}
		}
		dt.sort("BackupNo", "desc");
		if (dt != null && dt.getRowCount() > 0) {
			dt.getDataColumn("BackupTime").setDateFormat("yy-MM-dd HH:mm");
		}
		// Status is added empty to the page table for the list display.
		dt.insertColumn("Status");
		rld.setDataTable(dt);
		return rld;
	}
}
