/* Stand-in for the host platform: framework data layer (DataRow). */
package com.fenvoza.framework.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.collection.Mapx;

/**
 * One row of a DataTable; columns are found by name without regard to case. Reading a column the
 * table lacks gives null (0 for numbers, "" for text).
 */
public class DataRow implements Serializable {
	private static final long serialVersionUID = 1L;

	DataTable table;
	Object[] values;

	public DataRow(DataTable table, Object[] values) {
		this.table = table;
		this.values = Arrays.copyOf(values, table.columns.size());
	}

	public Object get(String columnName) {
		return get(table.indexOf(columnName));
	}

	Object get(int i) {
		return i < 0 || i >= values.length ? null : values[i];
	}

	public String getString(String columnName) {
		int i = table.indexOf(columnName);
		return toString(get(i), i < 0 ? null : table.columns.get(i).dateFormat);
	}

	public int getInt(String columnName) {
		return (int) Mapx.toLong(get(columnName));
	}

	public long getLong(String columnName) {
		return Mapx.toLong(get(columnName));
	}

	public Date getDate(String columnName) {
		return Mapx.toDate(get(columnName));
	}

	public void set(String columnName, Object value) {
		int i = table.indexOf(columnName);
		if (i < 0) {
			throw new IllegalArgumentException("No column " + columnName + " in the row");
		}
		if (values.length < table.columns.size()) {
			values = Arrays.copyOf(values, table.columns.size());
		}
		values[i] = value;
	}

	public CaseIgnoreMapx<String, Object> toCaseIgnoreMapx() {
		CaseIgnoreMapx<String, Object> map = new CaseIgnoreMapx<String, Object>();
		for (int i = 0; i < table.columns.size(); i++) {
			map.put(table.columns.get(i).name, get(i));
		}
		return map;
	}

	/** Takes the map's values into the columns of the same names. */
	public void fill(Mapx<String, Object> map) {
		for (String key : map.keySet()) {
			if (table.indexOf(key) >= 0) {
				set(key, map.get(key));
			}
		}
	}

	static String toString(Object v, String dateFormat) {
		if (v == null) {
			return "";
		}
		if (v instanceof Date) {
			return new SimpleDateFormat(dateFormat == null ? "yyyy-MM-dd HH:mm:ss" : dateFormat).format((Date) v);
		}
		return v.toString();
	}
}
