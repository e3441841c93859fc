/* Stand-in for the host platform: platform recycle bin (RecycbinListData). */
package com.fenvoza.platform;

import com.fenvoza.framework.data.DataTable;

/**
 * One page of a recycle bin list and the number of all its rows.
 */
public class RecycbinListData {
	private int count;
	private DataTable dataTable;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public DataTable getDataTable() {
		return dataTable;
	}

	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}
}
