/* Stand-in for the host platform: search plug-in (SearchResult). */
package com.fenvoza.search;

import com.fenvoza.framework.data.DataTable;

/**
 * One page of hits: a row per document, a column per stored field.
 */
public class SearchResult {
	public DataTable Data;
}
