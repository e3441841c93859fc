/* Stand-in for the host platform: framework data layer (Q). */
package com.fenvoza.framework.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.core.FrameworkException;
import com.fenvoza.framework.orm.DAOUtil;

/**
 * SQL text with ? placeholders and its parameters. The builder methods add parts joined with a
 * blank and return this Q; the execute methods run it on the database (inside the committing
 * Transaction of this thread, if any).
 */
public class Q {
	private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);
	/** Connection of the Transaction committing on this thread. */
	static final ThreadLocal<Connection> bound = new ThreadLocal<Connection>();
	/** Message of the last failed statement on this thread. */
	static final ThreadLocal<String> lastError = new ThreadLocal<String>();

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<Object>();

	public Q() {
	}

	public Q(String sql, Object... params) {
		append(sql, params);
	}

	/** Adds the part after a blank (a null or empty part adds only its parameters). */
	public Q append(String part, Object... params) {
		if (part != null && !part.isEmpty()) {
			sql.append(sql.length() > 0 ? " " : "").append(part);
		}
		if (params != null) {
			this.params.addAll(Arrays.asList(params));
		}
		return this;
	}

	public Q addPart(Q part) {
		return append(part.getSQL(), part.getParams().toArray());
	}

	public String getSQL() {
		return sql.toString();
	}

	/** The live parameter list. */
	public List<Object> getParams() {
		return params;
	}

	public Q select(String... fields) {
		return append("select " + String.join(",", fields));
	}

	public Q from(String... tables) {
		return append("from " + String.join(",", tables));
	}

	public Q delete() {
		return append("delete");
	}

	public Q where() {
		return append("where");
	}

	public Q where(String field, Object value) {
		return append("where " + field + "=?", value);
	}

	public Q and() {
		return append("and");
	}

	public Q or() {
		return append("or");
	}

	public Q not() {
		return append("not");
	}

	public Q exists() {
		return append("exists");
	}

	public Q braceLeft() {
		return append("(");
	}

	public Q braceRight() {
		return append(")");
	}

	public Q eq(String field, Object value) {
		return append(field + "=?", value);
	}

	/** field equal to another column, no parameter. */
	public Q eq2(String field, String otherField) {
		return append(field + "=" + otherField);
	}

	public Q ne(String field, Object value) {
		return append(field + "<>?", value);
	}

	public Q lt(String field, Object value) {
		return append(field + "<?", value);
	}

	public Q le(String field, Object value) {
		return append(field + "<=?", value);
	}

	public Q gt(String field, Object value) {
		return append(field + ">?", value);
	}

	public Q ge(String field, Object value) {
		return append(field + ">=?", value);
	}

	/** Contains: the value with % on both sides. */
	public Q like(String field, Object value) {
		return append(field + " like ?", "%" + value + "%");
	}

	/** Starts with: the value followed by %. */
	public Q likeRight(String field, String value) {
		return append(field + " like ?", value + "%");
	}

	/** values: a comma separated String, an array, or a Collection; an empty list matches nothing. */
	public Q in(String field, Object values) {
		List<Object> list = new ArrayList<Object>();
		if (values instanceof String) {
			for (String s : ((String) values).split(",")) {
				if (!s.trim().isEmpty()) {
					list.add(s.trim());
				}
			}
		} else if (values instanceof Object[]) {
			list.addAll(Arrays.asList((Object[]) values));
		} else if (values instanceof Collection) {
			list.addAll((Collection<?>) values);
		} else if (values != null) {
			list.add(values);
		}
		if (list.isEmpty()) {
			return append("1=0");
		}
		return append(field + " in (" + String.join(",", java.util.Collections.nCopies(list.size(), "?")) + ")", list.toArray());
	}

	/** The comma separated values converted to type (Long, Integer, Double or String) first. */
	public Q in(String field, String values, Class<?> type) {
		List<Object> list = new ArrayList<Object>();
		for (String s : values.split(",")) {
			s = s.trim();
			if (s.isEmpty()) {
				continue;
			}
			if (type == Long.class) {
				list.add(Long.valueOf(s));
			} else if (type == Integer.class) {
				list.add(Integer.valueOf(s));
			} else if (type == Double.class) {
				list.add(Double.valueOf(s));
			} else {
				list.add(s);
			}
		}
		return in(field, list);
	}

	public Q orderby(String orderby) {
		return append("order by " + orderby);
	}

	public DataTable fetch() {
		return executeDataTable();
	}

	/** pageIndex counts from 0; a pageSize of 0 or less reads every row. */
	public DataTable fetch(int pageSize, int pageIndex) {
		return executePagedDataTable(pageSize, pageIndex);
	}

	public DataTable executeDataTable() {
		return query(getSQL(), 0);
	}

	public DataTable executePagedDataTable(int pageSize, int pageIndex) {
		if (pageSize <= 0) {
			return executeDataTable();
		}
		return query(getSQL() + " limit " + pageSize + " offset " + (long) pageSize * Math.max(pageIndex, 0), 0);
	}

	/** First column of the first row, or null when there is no row. */
	public Object executeOneValue() {
		DataTable dt = query(getSQL(), 1);
		return dt.getRowCount() == 0 ? null : dt.get(0).values[0];
	}

	public int executeInt() {
		return (int) Mapx.toLong(executeOneValue());
	}

	public long executeLong() {
		return Mapx.toLong(executeOneValue());
	}

	public String executeString() {
		Object v = executeOneValue();
		return v == null ? null : DataRow.toString(v, null);
	}

	/** Runs an insert, update or delete; gives the number of rows changed. */
	public int executeNoQuery() {
		return run(getSQL(), 0, ps -> ps.executeUpdate());
	}

	@Override
	public String toString() {
		return getSQL() + " " + params;
	}

	private DataTable query(String text, int maxRows) {
		return run(text, maxRows, ps -> {
			try (ResultSet rs = ps.executeQuery()) {
				return read(rs, text);
			}
		});
	}

	private interface Work<R> {
		R run(PreparedStatement ps) throws SQLException;
	}

	private <R> R run(String text, int maxRows, Work<R> work) {
		Connection conn = bound.get();
		boolean own = conn == null;
		try {
			if (own) {
				conn = DBConnPool.getConnection();
			}
			try (PreparedStatement ps = conn.prepareStatement(text)) {
				ps.setMaxRows(maxRows);
				for (int i = 0; i < params.size(); i++) {
					ps.setObject(i + 1, toJdbc(params.get(i)));
				}
				return work.run(ps);
			}
		} catch (SQLException e) {
			lastError.set(e.getMessage());
			throw new FrameworkException("SQL failed: " + e.getMessage(), e);
		} finally {
			if (own && conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					// already unusable
				}
			}
		}
	}

	private static Object toJdbc(Object v) {
		if (v == null || v instanceof Number || v instanceof String || v instanceof Boolean || v instanceof byte[]) {
			return v;
		}
		if (v instanceof Date) {
			return new Timestamp(((Date) v).getTime());
		}
		return v.toString();
	}

	/**
	 * Column names take the case the select list wrote them in, else the case of a DAO column of
	 * that name, else what the driver gives (H2: upper case).
	 */
	private static DataTable read(ResultSet rs, String text) throws SQLException {
		Map<String, String> words = new HashMap<String, String>();
		Matcher from = FROM.matcher(text);
		Matcher m = WORD.matcher(from.find() ? text.substring(0, from.start()) : text);
		while (m.find()) {
			words.putIfAbsent(m.group().toUpperCase(), m.group());
		}
		ResultSetMetaData md = rs.getMetaData();
		DataTable dt = new DataTable();
		int n = md.getColumnCount();
		for (int i = 1; i <= n; i++) {
			String label = md.getColumnLabel(i);
			String name = words.get(label.toUpperCase());
			if (name == null) {
				name = DAOUtil.findColumnName(label);
			}
			dt.columns.add(new DataColumn(name == null ? label : name, typeCode(md.getColumnType(i))));
		}
		while (rs.next()) {
			Object[] values = new Object[n];
			for (int i = 0; i < n; i++) {
				int type = dt.columns.get(i).type;
				if (type == 1 || type == 10) {
					values[i] = rs.getString(i + 1);
				} else if (type == 12) {
					Timestamp ts = rs.getTimestamp(i + 1);
					values[i] = ts == null ? null : new Date(ts.getTime());
				} else {
					values[i] = rs.getObject(i + 1);
				}
			}
			dt.rows.add(new DataRow(dt, values));
		}
		return dt;
	}

	private static int typeCode(int sqlType) {
		switch (sqlType) {
		case Types.BIGINT:
			return 7;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return 8;
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 3;
		case Types.CLOB:
		case Types.NCLOB:
			return 10;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 12;
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
			return 1;
		default:
			return 0;
		}
	}
}
