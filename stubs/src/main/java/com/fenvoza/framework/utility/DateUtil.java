/* Stand-in for the host platform: framework utilities (DateUtil). */
package com.fenvoza.framework.utility;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and parsing with SimpleDateFormat patterns such as "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {
	private static final String Format_DateTime = "yyyy-MM-dd HH:mm:ss";

	public static String getCurrentDate(String format) {
		return toString(new Date(), format);
	}

	public static String toString(Date date, String format) {
		return date == null ? null : new SimpleDateFormat(format).format(date);
	}

	public static String toDateTimeString(Date date) {
		return toString(date, Format_DateTime);
	}

	/** Null when the whole text does not match the format. */
	public static Date parse(String text, String format) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = sdf.parse(text, pos);
		return pos.getIndex() == text.length() ? d : null;
	}

	/** "yyyy-MM-dd HH:mm:ss" (fractions of a second ignored), "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null otherwise. */
	public static Date parseDateTime(String text) {
		Date d = parseTime(text);
		return d != null ? d : parse(text, "yyyy-MM-dd");
	}

	/** True for a date with a time: "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm". */
	public static boolean isDateTime(String text) {
		return parseTime(text) != null;
	}

	private static Date parseTime(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		if (text.length() > 19 && text.charAt(19) == '.') {
			text = text.substring(0, 19);
		}
		Date d = parse(text, Format_DateTime);
		return d != null ? d : parse(text, "yyyy-MM-dd HH:mm");
	}

	public static Date addMonth(Date date, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}
}
