/* Stand-in for the host platform: framework UI layer (TreeAction). */
package com.fenvoza.framework.ui.control;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree control of a page. The bound table has the columns ID, ParentID and Name (Icon optional);
 * its rows are ordered as a tree (depth in _TreeLevel) and become the items after the root item 0.
 */
public class TreeAction {
	private Mapx<String, Object> params = new Mapx<>();
	private String rootText;
	private DataTable dataSource;
	private final List<TreeItem> items = new ArrayList<>();

	public void setParams(Mapx<String, Object> params) {
		this.params = params;
	}

	public String getParam(String name) {
		return params.getString(name);
	}

	public void setRootText(String text) {
		rootText = text;
	}

	public String getRootText() {
		return rootText;
	}

	public void bindData(DataTable dt) {
		dataSource = DataGridAction.sortTreeDataTable(dt, "ID", "ParentID");
		if (!dataSource.containsColumn("Icon")) {
			dataSource.insertColumn("Icon");
		}
		items.clear();
		items.add(new TreeItem(null));
		for (DataRow dr : dataSource) {
			items.add(new TreeItem(dr));
		}
	}

	/** Number of items, the root included. */
	public int getItemSize() {
		return items.size();
	}

	public TreeItem getItem(int index) {
		return items.get(index);
	}

	public DataTable getDataSource() {
		return dataSource;
	}
}
