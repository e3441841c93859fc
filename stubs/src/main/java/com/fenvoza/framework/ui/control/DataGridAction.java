/* Stand-in for the host platform: framework UI layer (DataGridAction). */
package com.fenvoza.framework.ui.control;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Data grid of a page: a data list that also binds a query page by page. */
public class DataGridAction extends DataListAction {
	/**
	 * Orders the rows as a tree (each row followed by its children, in table order) and puts the
	 * depth into the column _TreeLevel (1 for rows whose parent is not in the table).
	 */
	public static DataTable sortTreeDataTable(DataTable dt, String idColumn, String parentIdColumn) {
		Set<String> ids = new HashSet<>();
		for (DataRow dr : dt) {
			ids.add(dr.getString(idColumn));
		}
		Map<String, List<DataRow>> children = new Mapx<>();
		List<DataRow> roots = new ArrayList<>();
		for (DataRow dr : dt) {
			String pid = dr.getString(parentIdColumn);
			if (pid != null && ids.contains(pid) && !pid.equals(dr.getString(idColumn))) {
				children.computeIfAbsent(pid, k -> new ArrayList<>()).add(dr);
			} else {
				roots.add(dr);
			}
		}
		if (!dt.containsColumn("_TreeLevel")) {
			dt.insertColumn("_TreeLevel");
		}
		Map<DataRow, Integer> order = new IdentityHashMap<>();
		addTreeRows(roots, 1, children, idColumn, order);
		for (DataRow dr : dt) {// rows on a parent cycle
			addTreeRows(List.of(dr), 1, children, idColumn, order);
		}
		dt.sort((a, b) -> order.get(a) - order.get(b));
		return dt;
	}

	private static void addTreeRows(List<DataRow> rows, int level, Map<String, List<DataRow>> children, String idColumn,
			Map<DataRow, Integer> order) {
		for (DataRow dr : rows) {
			if (order.containsKey(dr)) {
				continue;
			}
			order.put(dr, order.size());
			dr.set("_TreeLevel", level);
			List<DataRow> list = children.get(dr.getString(idColumn));
			if (list != null) {
				addTreeRows(list, level + 1, children, idColumn, order);
			}
		}
	}

	/** Counts the query's rows and binds the current page of it. */
	public void bindData(Q q) {
		setTotal(q);
		bindData(q.fetch(getPageSize(), getPageIndex()));
	}
}
