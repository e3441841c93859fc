/* Stand-in for the host platform: framework UI layer (ListAction). */
package com.fenvoza.framework.ui.tag;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

/** List tag of a page: request parameters, the row of the enclosing list (if any) and the bound rows. */
public class ListAction {
	private Mapx<String, Object> params = new Mapx<>();
	private DataRow parentCurrentDataRow;
	private DataTable dataSource;

	public void setParams(Mapx<String, Object> params) {
		this.params = params;
	}

	public String getParam(String name) {
		return params.getString(name);
	}

	/** The current row of the enclosing list; null for a list that is not nested. */
	public DataRow getParentCurrentDataRow() {
		return parentCurrentDataRow;
	}

	public void setParentCurrentDataRow(DataRow parentCurrentDataRow) {
		this.parentCurrentDataRow = parentCurrentDataRow;
	}

	public void bindData(DataTable dt) {
		dataSource = dt;
	}

	public DataTable getDataSource() {
		return dataSource;
	}
}
