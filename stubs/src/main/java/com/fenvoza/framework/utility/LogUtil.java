/* Stand-in for the host platform: framework utilities (LogUtil). */
package com.fenvoza.framework.utility;

import java.util.Date;

/**
 * Log lines on System.err: time, level, message.
 */
public class LogUtil {

	public static void info(String message) {
		log("INFO", message);
	}

	public static void warn(String message) {
		log("WARN", message);
	}

	public static void error(String message) {
		log("ERROR", message);
	}

	private static void log(String level, String message) {
		System.err.println(DateUtil.toDateTimeString(new Date()) + " " + level + " " + message);
	}
}
