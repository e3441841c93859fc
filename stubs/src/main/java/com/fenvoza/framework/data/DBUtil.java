/* Stand-in for the host platform: framework data layer (DBUtil). */
package com.fenvoza.framework.data;

/**
 * Database-specific SQL (H2).
 */
public class DBUtil {
	/** Number of rows the query gives. */
	public static int getCount(Q q) {
		return new Q("select count(*) from (" + q.getSQL() + ") t", q.getParams().toArray()).executeInt();
	}

	public static String sqlBitAndFunction(String column, int value) {
		return "BITAND(" + column + "," + value + ")";
	}
}
