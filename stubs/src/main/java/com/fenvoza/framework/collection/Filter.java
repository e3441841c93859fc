/* Stand-in for the host platform: framework collections (Filter). */
package com.fenvoza.framework.collection;

/**
 * Decides whether an element is kept (DataTable.filter keeps rows for which filter gives true).
 */
public abstract class Filter<T> {
	public abstract boolean filter(T obj);
}
