/* Stand-in for the host platform: platform data API (APIResponse). */
package com.fenvoza.platform.api;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of an API method: values by name, with "Status" (1 success, 0 failure), "Message" and "DataTable".
 */
public class APIResponse extends Mapx<String, Object> {
	private static final long serialVersionUID = 1L;

	public void setStatus(int status) {
		put("Status", status);
	}

	public void setMessage(String message) {
		put("Message", message);
	}

	/** Puts the table as "DataTable", keeping only the comma separated columns when some are named. */
	public void setDataTable(String columns, DataTable dt) {
		if (columns == null || columns.trim().isEmpty()) {
			put("DataTable", dt);
			return;
		}
		DataTable result = new DataTable();
		List<String> names = new ArrayList<>();
		for (String name : columns.split(",")) {
			if (dt.containsColumn(name.trim())) {
				names.add(name.trim());
				result.insertColumn(name.trim());
			}
		}
		for (int i = 0; i < dt.getRowCount(); i++) {
			Object[] values = new Object[names.size()];
			for (int j = 0; j < values.length; j++) {
				values[j] = dt.get(i, names.get(j));
			}
			result.insertRow(values);
		}
		put("DataTable", result);
	}
}
