/* Stand-in for the host platform: framework UI layer (IPageEnableAction). */
package com.fenvoza.framework.ui;

import com.fenvoza.framework.data.Q;

/** A control that shows one page of rows and the total row count. */
public interface IPageEnableAction {
	int getPageSize();

	int getPageIndex();

	void setTotal(Q q);
}
