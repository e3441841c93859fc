/* Stand-in for the host platform: framework utilities (HtmlUtil). */
package com.fenvoza.framework.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

/**
 * HTML built from data.
 */
public class HtmlUtil {
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");

	/** The html once per row, each ${Column} replaced by the row's value ("" for null). */
	public static String replaceWithDataTable(DataTable dt, String html) {
		StringBuilder sb = new StringBuilder();
		for (DataRow dr : dt) {
			Matcher m = PLACEHOLDER.matcher(html);
			while (m.find()) {
				String v = dr.getString(m.group(1));
				m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v));
			}
			m.appendTail(sb);
		}
		return sb.toString();
	}
}
