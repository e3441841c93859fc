/* Stand-in for the host platform: platform ordering (OrderUtil). */
package com.fenvoza.platform.util;

import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Order flags: new ones grow with the time, and moves shift the rows between two places. Moves only queue their
 * updates into the transaction, which the caller commits.
 */
public class OrderUtil {
	private static long lastOrder;

	/** A new order flag: the current time in milliseconds, always greater than the one before. */
	public static synchronized long getDefaultOrder() {
		lastOrder = Math.max(lastOrder + 1, System.currentTimeMillis());
		return lastOrder;
	}

	/** Moves the catalog to the place of the sibling with targetOrderFlag (siblings: same site and parent). */
	public static void updateOrder(String table, long targetOrderFlag, ZCCatalog catalog, Transaction tran) {
		Q siblings = new Q(" and SiteID=? and ParentID=?", catalog.getSiteID(), catalog.getParentID());
		moveTo(table, catalog.getID(), catalog.getOrderFlag(), targetOrderFlag, siblings, tran);
		tran.add(new Q("update " + table + " set OrderFlag=? where ID=?", targetOrderFlag, catalog.getID()));
		catalog.setOrderFlag(targetOrderFlag);
	}

	/**
	 * Moves the content to the place of the row with targetOrderFlag among the rows of wherePart (" and .."); the
	 * caller updates the content itself, whose OrderFlag is set here.
	 */
	public static void updateOrder(String table, long targetOrderFlag, Q wherePart, ZCContent dao, Transaction tran) {
		moveTo(table, dao.getID(), dao.getOrderFlag(), targetOrderFlag, wherePart, tran);
		dao.setOrderFlag(targetOrderFlag);
	}

	/**
	 * Moves the rows whose column value is one of orders (comma separated) right before ("Before") or after
	 * ("After") the row whose value is target, in the list ordered by the column descending; the rows of wherePart
	 * then take the column values again in their new order.
	 */
	public static void updateOrder(String table, String column, String type, String target, String orders,
			Q wherePart, Transaction tran) {
		Q q = new Q("select ID," + column + " from " + table + " where 1=1");
		q.append(wherePart.getSQL(), wherePart.getParams().toArray());
		q.append(" order by " + column + " desc");
		DataTable dt = q.executeDataTable();
		Set<String> movedValues = new HashSet<>(Arrays.asList(orders.split(",")));
		List<Integer> rows = new ArrayList<>();
		List<Integer> moved = new ArrayList<>();
		int targetIndex = -1;
		for (int i = 0; i < dt.getRowCount(); i++) {
			String value = dt.getString(i, column);
			if (movedValues.contains(value)) {
				moved.add(i);
			} else {
				if (target.equals(value)) {
					targetIndex = rows.size();
				}
				rows.add(i);
			}
		}
		if (targetIndex < 0 || moved.isEmpty()) {
			return;
		}
		rows.addAll("After".equalsIgnoreCase(type) ? targetIndex + 1 : targetIndex, moved);
		for (int k = 0; k < rows.size(); k++) {
			int row = rows.get(k);
			long value = dt.getLong(k, column);
			if (dt.getLong(row, column) != value) {
				tran.add(new Q("update " + table + " set " + column + "=? where ID=?", value, dt.getLong(row, "ID")));
			}
		}
	}

	/**
	 * The rows between the flags from (the moved row, id) and to each take the flag of their neighbour towards the
	 * moved row, which leaves the flag to free for it.
	 */
	private static void moveTo(String table, long id, long from, long to, Q wherePart, Transaction tran) {
		if (from == to) {
			return;
		}
		Q q = new Q("select ID,OrderFlag from " + table + " where OrderFlag>=? and OrderFlag<=?", Math.min(from, to),
				Math.max(from, to));
		q.append(wherePart.getSQL(), wherePart.getParams().toArray());
		q.append(" order by OrderFlag " + (to < from ? "asc" : "desc"));
		DataTable dt = q.executeDataTable();
		int k = 0;
		for (int i = 0; i < dt.getRowCount(); i++) {
			if (dt.getLong(i, "ID") == id) {
				continue;
			}
			k++;
			if (k < dt.getRowCount()) {
				tran.add(new Q("update " + table + " set OrderFlag=? where ID=?", dt.getLong(k, "OrderFlag"),
						dt.getLong(i, "ID")));
			}
		}
	}
}
