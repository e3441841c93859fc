/* Stand-in for the host platform: framework data layer (QueryBuilder). */
package com.fenvoza.framework.data;

/**
 * Older name of Q: SQL text with ? placeholders and its parameters.
 */
public class QueryBuilder extends Q {
	public QueryBuilder(String sql, Object... params) {
		super(sql, params);
	}
}
