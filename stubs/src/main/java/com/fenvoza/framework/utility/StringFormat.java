/* Stand-in for the host platform: framework utilities (StringFormat). */
package com.fenvoza.framework.utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Text with "?" placeholders filled in order by the added arguments; dates as "yyyy-MM-dd HH:mm:ss".
 */
public class StringFormat {
	private final String format;
	private final List<Object> args = new ArrayList<Object>();

	public StringFormat(String format) {
		this.format = format;
	}

	public void add(Object... args) {
		for (Object arg : args) {
			this.args.add(arg);
		}
	}

	/** A "?" without an argument is kept as is. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (char c : format.toCharArray()) {
			if (c == '?' && n < args.size()) {
				Object arg = args.get(n++);
				sb.append(arg instanceof Date ? DateUtil.toDateTimeString((Date) arg) : arg);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
