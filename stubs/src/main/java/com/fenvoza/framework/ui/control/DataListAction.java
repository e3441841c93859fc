/* Stand-in for the host platform: framework UI layer (DataListAction). */
package com.fenvoza.framework.ui.control;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.ui.IPageEnableAction;

/** Data list of a page: request parameters, paging (page index from 0) and the bound rows. */
public class DataListAction implements IPageEnableAction {
	private Mapx<String, Object> params = new Mapx<>();
	private int pageSize = 20;
	private int pageIndex;
	private int total = -1;
	private DataTable dataSource;

	public void setParams(Mapx<String, Object> params) {
		this.params = params;
	}

	public String getParam(String name) {
		return params.getString(name);
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setTotal(Q q) {
		total = DBUtil.getCount(q);
	}

	public int getTotal() {
		return total;
	}

	/** Binds the rows of the page; the total is the row count unless it was set. */
	public void bindData(DataTable dt) {
		dataSource = dt;
		if (total < 0) {
			total = dt.getRowCount();
		}
	}

	public DataTable getDataSource() {
		return dataSource;
	}
}
