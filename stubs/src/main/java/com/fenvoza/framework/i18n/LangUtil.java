/* Stand-in for the host platform: framework i18n (LangUtil). */
package com.fenvoza.framework.i18n;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fenvoza.framework.data.DataTable;

/**
 * Replaces the @{Key} marks in texts by the keys' language texts.
 */
public class LangUtil {
	private static final Pattern KEY = Pattern.compile("@\\{([^}]+)\\}");

	public static String get(String str) {
		return decode(str);
	}

	public static String decode(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = KEY.matcher(str);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(Lang.get(m.group(1))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Decodes the column's value in every row of the table. */
	public static void decode(DataTable dt, String column) {
		for (int i = 0; i < dt.getRowCount(); i++) {
			dt.set(i, column, decode(dt.getString(i, column)));
		}
	}
}
