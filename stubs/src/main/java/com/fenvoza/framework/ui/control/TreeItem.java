/* Stand-in for the host platform: framework UI layer (TreeItem). */
package com.fenvoza.framework.ui.control;

import com.fenvoza.framework.data.DataRow;

/** One node of a bound tree: the root (no row) or one row of the bound table. */
public class TreeItem {
	private final DataRow data;
	private String icon;

	TreeItem(DataRow data) {
		this.data = data;
		icon = data == null ? null : data.getString("Icon");
	}

	/** Sets the node's icon; for a row node it is written into the row's Icon column. */
	public void setIcon(String icon) {
		this.icon = icon;
		if (data != null) {
			data.set("Icon", icon);
		}
	}

	public String getIcon() {
		return icon;
	}
}
