/* Stand-in for the host platform: framework ORM (DAO). */
package com.fenvoza.framework.orm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.core.FrameworkException;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.utility.LogUtil;

/**
 * One row of the table named by @Table; each protected @Column field holds the column of the
 * same name. insert, update, delete and backup act at once (inside the committing Transaction of
 * this thread, if any) and give false on a database error. update and delete find the row by the
 * primary key it had when it was read or written last.
 */
public abstract class DAO<T extends DAO<T>> implements Cloneable {
	String[] operateColumns;
	private Object[] oldKeys;

	protected DAO() {
	}

	DAOColumn[] columns() {
		return DAOUtil.columns(getClass());
	}

	/** The object whose field holds the column. */
	Object owner(DAOColumn c) {
		return this;
	}

	@SuppressWarnings("unchecked")
	T newInstance() {
		try {
			return (T) getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new FrameworkException(e);
		}
	}

	Object get(DAOColumn c) {
		try {
			return c.field.get(owner(c));
		} catch (IllegalAccessException e) {
			throw new FrameworkException(e);
		}
	}

	void set(DAOColumn c, Object value) {
		try {
			c.field.set(owner(c), convert(value, c.field.getType()));
		} catch (IllegalAccessException e) {
			throw new FrameworkException(e);
		}
	}

	public String table() {
		return getClass().getAnnotation(Table.class).value();
	}

	public DAOColumn getColumn(String columnName) {
		for (DAOColumn c : columns()) {
			if (c.name.equalsIgnoreCase(columnName)) {
				return c;
			}
		}
		return null;
	}

	public void setV(String columnName, Object value) {
		DAOColumn c = getColumn(columnName);
		if (c == null) {
			throw new IllegalArgumentException("No column " + columnName + " in " + table());
		}
		set(c, value);
	}

	/** Copies the map's values into the columns of the same names (any case), converting them. */
	public void setValue(Map<?, ?> map) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			values.put(String.valueOf(e.getKey()).toLowerCase(), e.getValue());
		}
		for (DAOColumn c : columns()) {
			String key = c.name.toLowerCase();
			if (values.containsKey(key)) {
				set(c, values.get(key));
			}
		}
	}

	public void setValue(DataRow dr) {
		setValue(dr.toCaseIgnoreMapx());
	}

	public Mapx<String, Object> toMapx() {
		Mapx<String, Object> map = new Mapx<String, Object>();
		for (DAOColumn c : columns()) {
			map.put(c.name, get(c));
		}
		return map;
	}

	public CaseIgnoreMapx<String, Object> toCaseIgnoreMapx() {
		return new CaseIgnoreMapx<String, Object>(toMapx());
	}

	/** Limits the columns that query, fill, insert and update handle; no names means all columns. */
	public void setOperateColumns(String... columns) {
		operateColumns = columns == null || columns.length == 0 ? null : columns;
	}

	private List<DAOColumn> operated() {
		List<DAOColumn> list = new ArrayList<DAOColumn>();
		if (operateColumns == null) {
			list.addAll(List.of(columns()));
		} else {
			for (String name : operateColumns) {
				DAOColumn c = getColumn(name);
				if (c != null) {
					list.add(c);
				}
			}
		}
		return list;
	}

	private static String names(List<DAOColumn> cols) {
		StringBuilder sb = new StringBuilder();
		for (DAOColumn c : cols) {
			sb.append(sb.length() == 0 ? "" : ",").append(c.name);
		}
		return sb.toString();
	}

	private List<DAOColumn> keys() {
		List<DAOColumn> list = new ArrayList<DAOColumn>();
		for (DAOColumn c : columns()) {
			if (c.pk) {
				list.add(c);
			}
		}
		return list;
	}

	private Object[] keyValues() {
		List<DAOColumn> keys = keys();
		Object[] values = new Object[keys.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = get(keys.get(i));
		}
		return values;
	}

	/** " where K1=? and K2=?" on the primary key, with its values in the parameters. */
	private Q whereKey(Q q, Object[] values) {
		List<DAOColumn> keys = keys();
		for (int i = 0; i < keys.size(); i++) {
			q.append((i == 0 ? "where " : "and ") + keys.get(i).name + "=?", values[i]);
		}
		return q;
	}

	/** Loads the row with this primary key; false when there is none. */
	public boolean fill() {
		Object[] key = keyValues();
		if (key.length == 0) {
			return false;
		}
		for (Object v : key) {
			if (v == null) {
				return false;
			}
		}
		DataTable dt = whereKey(new Q("select " + names(operated()) + " from " + table()), key).fetch();
		if (dt.getRowCount() == 0) {
			return false;
		}
		load(dt.get(0));
		return true;
	}

	void load(DataRow dr) {
		for (DAOColumn c : operated()) {
			set(c, dr.get(c.name));
		}
		oldKeys = keyValues();
	}

	/** Rows whose columns equal the values set on this DAO (every row when none is set). */
	public DAOSet<T> query() {
		Q where = new Q();
		for (DAOColumn c : columns()) {
			Object v = get(c);
			if (v != null) {
				where.append((where.getSQL().isEmpty() ? "where " : "and ") + c.name + "=?", v);
			}
		}
		return query(where);
	}

	/** Rows selected by the where part (which may end with an order by). */
	public DAOSet<T> query(Q q) {
		return query(q, 0, 0);
	}

	/** One page of the rows; pageIndex counts from 0. */
	public DAOSet<T> query(Q q, int pageSize, int pageIndex) {
		Q select = new Q("select " + names(operated()) + " from " + table()).addPart(q);
		DAOSet<T> set = new DAOSet<T>();
		for (DataRow dr : select.fetch(pageSize, pageIndex)) {
			T dao = newInstance();
			dao.operateColumns = operateColumns;
			dao.load(dr);
			set.add(dao);
		}
		return set;
	}

	public DAOSet<T> fetch(Q q) {
		return query(q);
	}

	public DAOSet<T> fetch(Q q, int pageSize, int pageIndex) {
		return query(q, pageSize, pageIndex);
	}

	public boolean insert() {
		List<DAOColumn> cols = operated();
		Object[] values = new Object[cols.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = get(cols.get(i));
		}
		String marks = "?" + ",?".repeat(Math.max(0, values.length - 1));
		if (!execute(new Q("insert into " + table() + " (" + names(cols) + ") values (" + marks + ")", values))) {
			return false;
		}
		oldKeys = keyValues();
		return true;
	}

	public boolean update() {
		StringBuilder sets = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (DAOColumn c : operated()) {
			sets.append(sets.length() == 0 ? "" : ",").append(c.name).append("=?");
			values.add(get(c));
		}
		Q q = new Q("update " + table() + " set " + sets, values.toArray());
		if (!execute(whereKey(q, oldKeys == null ? keyValues() : oldKeys))) {
			return false;
		}
		oldKeys = keyValues();
		return true;
	}

	public boolean delete() {
		return execute(whereKey(new Q("delete from " + table()), oldKeys == null ? keyValues() : oldKeys));
	}

	/** Writes this row into the backup table B&lt;table&gt; with a new backup number. */
	public boolean backup(String backupOperator, String backupMemo) {
		DAOColumn[] cols = columns();
		List<Object> values = new ArrayList<Object>();
		StringBuilder names = new StringBuilder();
		for (DAOColumn c : cols) {
			names.append(c.name).append(',');
			values.add(get(c));
		}
		values.add(String.valueOf(DAOUtil.getBackupNo()));
		values.add(backupOperator);
		values.add(new Date());
		values.add(backupMemo);
		String marks = "?" + ",?".repeat(values.size() - 1);
		return execute(new Q("insert into B" + table() + " (" + names + "BackupNo,BackupOperator,BackupTime,BackupMemo) values (" + marks + ")", values.toArray()));
	}

	/** Backs the row up (memo none, operator the current user), then deletes it, in one transaction. */
	public boolean deleteAndBackup() {
		Transaction tran = new Transaction();
		tran.deleteAndBackup(this);
		return tran.commit();
	}

	private boolean execute(Q q) {
		try {
			q.executeNoQuery();
			return true;
		} catch (FrameworkException e) {
			LogUtil.warn(table() + ": " + e.getMessage());
			return false;
		}
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new FrameworkException(e);
		}
	}

	/** value as the field's type: Long, Integer, Double, Date or String. */
	static Object convert(Object v, Class<?> type) {
		if (v == null || type.isInstance(v) && !(v instanceof Date && v.getClass() != Date.class)) {
			return v;
		}
		if (type == String.class) {
			return v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) : v.toString();
		}
		if (type == Date.class) {
			if (v instanceof Date) {
				return new Date(((Date) v).getTime());
			}
			if (v instanceof Number) {
				return new Date(((Number) v).longValue());
			}
			String s = v.toString().trim();
			if (s.isEmpty()) {
				return null;
			}
			String format = s.length() <= 10 ? "yyyy-MM-dd" : s.length() <= 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
			try {
				return new SimpleDateFormat(format).parse(s);
			} catch (ParseException e) {
				throw new IllegalArgumentException("Not a date: " + s, e);
			}
		}
		if (v instanceof Number) {
			Number n = (Number) v;
			return type == Long.class ? (Object) n.longValue() : type == Integer.class ? (Object) n.intValue() : (Object) n.doubleValue();
		}
		String s = v.toString().trim();
		if (s.isEmpty()) {
			return null;
		}
		if (type == Double.class) {
			return Double.valueOf(s);
		}
		long l = s.indexOf('.') >= 0 ? (long) Double.parseDouble(s) : Long.parseLong(s);
		return type == Long.class ? (Object) l : (Object) (int) l;
	}
}
