package com.fenvoza.contentcore.tag;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.StringUtil;

/**
 * &lt;cms:sql sql="select Title from ZCContent where CatalogID=? and Status=?" params="${Catalog.ID},30"&gt;:
 * the rows of a select, the body rendered once for each with the row's columns as ${Data.Title} ...
 * <p>
 * Attributes: sql (a select, taken as written), params (the values of its ? marks, separated by
 * commas, each with its ${..} evaluated), count (at most so many rows).
 */
public class CmsSqlTag extends AbstractTag {

	@Override
	public String getPrefix() {
		return "cms";
	}

	@Override
	public String getTagName() {
		return "sql";
	}

	@Override
	public void execute() {
		String sql = attributes.get("sql");
		// Only statements starting with "select", in any case and after leading space, are run.
		if (sql == null || !sql.trim().toLowerCase().startsWith("select")) {
			throw new RuntimeException("<cms:sql> takes a select statement: " + sql);
		}
		String params = attributes.get("params");
		Object[] values = new Object[0];
		if (StringUtil.isNotEmpty(params)) {
			// Values are split on every comma, so one value cannot hold a comma. They are passed
			// as strings.
			values = params.split(",");
			for (int i = 0; i < values.length; i++) {
				// Each value is evaluated as template text, so ${Catalog.ID} becomes its value.
				values[i] = context.evalText(((String) values[i]).trim());
			}
		}
		Q q = new Q(sql, values);
		String count = getAttribute("count");
		// count is used as the page size of page 0. Without an integer count every row is fetched.
		DataTable dt = NumberUtil.isInt(count) ? q.fetch(Integer.parseInt(count), 0) : q.fetch();
		for (DataRow dr : dt) {
			renderBody("Data", dr);
		}
	}
}
