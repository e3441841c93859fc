/* Stand-in for the host platform: platform codes (YesOrNo). */
package com.fenvoza.platform.code;

/**
 * The "Y"/"N" flags of the tables.
 */
public class YesOrNo {
	public static boolean isYes(String value) {
		return "Y".equals(value);
	}

	public static boolean isNo(String value) {
		return "N".equals(value);
	}
}
