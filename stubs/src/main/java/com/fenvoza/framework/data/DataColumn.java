/* Stand-in for the host platform: framework data layer (DataColumn). */
package com.fenvoza.framework.data;

import java.io.Serializable;

/**
 * Column of a DataTable: name, type code (1 String, 3 Double, 7 Long, 8 Integer, 10 long text, 12 Date)
 * and the format used when a date value is read as text.
 */
public class DataColumn implements Serializable {
	private static final long serialVersionUID = 1L;

	String name;
	int type;
	String dateFormat;

	public DataColumn(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getColumnName() {
		return name;
	}

	public int getColumnType() {
		return type;
	}

	public void setColumnType(int type) {
		this.type = type;
	}

	public void setDateFormat(String format) {
		dateFormat = format;
	}
}
