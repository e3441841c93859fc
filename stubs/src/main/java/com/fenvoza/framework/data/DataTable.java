/* Stand-in for the host platform: framework data layer (DataTable). */
package com.fenvoza.framework.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;

/**
 * In-memory table of rows with named columns (names compared without case), as queries return it.
 */
public class DataTable implements Iterable<DataRow>, Serializable {
	private static final long serialVersionUID = 1L;

	final List<DataColumn> columns = new ArrayList<DataColumn>();
	final List<DataRow> rows = new ArrayList<DataRow>();

	public DataTable() {
	}

	int indexOf(String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).name.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public List<DataColumn> getDataColumns() {
		return columns;
	}

	public DataColumn getDataColumn(String columnName) {
		int i = indexOf(columnName);
		return i < 0 ? null : columns.get(i);
	}

	public boolean containsColumn(String columnName) {
		return indexOf(columnName) >= 0;
	}

	public void insertColumn(String columnName) {
		insertColumn(new DataColumn(columnName, 1), null);
	}

	/** Adds a column holding the given value in every row. */
	public void insertColumn(String columnName, Object value) {
		insertColumn(new DataColumn(columnName, 1), value);
	}

	public void insertColumn(DataColumn column) {
		insertColumn(column, null);
	}

	public void insertColumns(String... columnNames) {
		for (String name : columnNames) {
			insertColumn(name);
		}
	}

	private void insertColumn(DataColumn column, Object value) {
		columns.add(column);
		for (DataRow dr : rows) {
			dr.values = Arrays.copyOf(dr.values, columns.size());
			dr.values[columns.size() - 1] = value;
		}
	}

	public void insertRow(Object... values) {
		rows.add(new DataRow(this, values));
	}

	/** Adds a copy of the row, its values taken by column name. */
	public void insertRow(DataRow row) {
		insertRow(row, rows.size());
	}

	public void insertRow(DataRow row, int index) {
		Object[] values = new Object[columns.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = row.get(columns.get(i).name);
		}
		rows.add(index, new DataRow(this, values));
	}

	public void deleteRow(int rowIndex) {
		rows.remove(rowIndex);
	}

	public void deleteRow(DataRow row) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) == row) {
				rows.remove(i);
				return;
			}
		}
	}

	public DataRow get(int rowIndex) {
		return rows.get(rowIndex);
	}

	public DataRow getDataRow(int rowIndex) {
		return rows.get(rowIndex);
	}

	public Object get(int rowIndex, String columnName) {
		return rows.get(rowIndex).get(columnName);
	}

	public String getString(int rowIndex, String columnName) {
		return rows.get(rowIndex).getString(columnName);
	}

	public int getInt(int rowIndex, String columnName) {
		return rows.get(rowIndex).getInt(columnName);
	}

	public long getLong(int rowIndex, String columnName) {
		return rows.get(rowIndex).getLong(columnName);
	}

	public long getLong(int rowIndex, int columnIndex) {
		return Mapx.toLong(rows.get(rowIndex).get(columnIndex));
	}

	public Date getDate(int rowIndex, String columnName) {
		return rows.get(rowIndex).getDate(columnName);
	}

	public void set(int rowIndex, String columnName, Object value) {
		rows.get(rowIndex).set(columnName, value);
	}

	public Object[] getColumnValues(String columnName) {
		return getColumnValues(indexOf(columnName));
	}

	public Object[] getColumnValues(int columnIndex) {
		Object[] values = new Object[rows.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = rows.get(i).get(columnIndex);
		}
		return values;
	}

	public void sort(String columnName) {
		sort(columnName, "asc");
	}

	/** order "asc" or "desc" (any case); numbers and dates compare by value, the rest as text. */
	public void sort(String columnName, String order) {
		int i = indexOf(columnName);
		Comparator<DataRow> c = (a, b) -> compare(a.get(i), b.get(i));
		sort("desc".equalsIgnoreCase(order) ? c.reversed() : c);
	}

	public void sort(Comparator<DataRow> comparator) {
		rows.sort(comparator);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	/** A new table with the rows the filter keeps. */
	public DataTable filter(Filter<DataRow> filter) {
		DataTable dt = emptyCopy();
		for (DataRow dr : rows) {
			if (filter.filter(dr)) {
				dt.insertRow(dr.values);
			}
		}
		return dt;
	}

	/** Appends the other table's rows, their values taken by column name. */
	public void union(DataTable other) {
		for (DataRow dr : other.rows) {
			insertRow(dr);
		}
	}

	/** Replaces each value of the column by the map's entry for it, where the map has one. */
	public void decodeColumn(String columnName, Map<?, ?> codeMap) {
		int i = indexOf(columnName);
		for (DataRow dr : rows) {
			Object v = dr.get(i);
			String key = v == null ? null : v.toString();
			if (codeMap.containsKey(key)) {
				dr.values[i] = codeMap.get(key);
			}
		}
	}

	public Mapx<String, Object> toMapx(String keyColumn, String valueColumn) {
		Mapx<String, Object> map = new Mapx<String, Object>();
		for (DataRow dr : rows) {
			map.put(dr.getString(keyColumn), dr.get(valueColumn));
		}
		return map;
	}

	@Override
	public DataTable clone() {
		DataTable dt = emptyCopy();
		for (DataRow dr : rows) {
			dt.insertRow(dr.values);
		}
		return dt;
	}

	private DataTable emptyCopy() {
		DataTable dt = new DataTable();
		for (DataColumn c : columns) {
			DataColumn copy = new DataColumn(c.name, c.type);
			copy.dateFormat = c.dateFormat;
			dt.columns.add(copy);
		}
		return dt;
	}

	@Override
	public Iterator<DataRow> iterator() {
		return rows.iterator();
	}
}
