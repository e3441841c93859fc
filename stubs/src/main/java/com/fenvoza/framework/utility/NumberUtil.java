/* Stand-in for the host platform: framework utilities (NumberUtil). */
package com.fenvoza.framework.utility;

import java.util.ArrayList;

/**
 * Number tests and conversions.
 */
public class NumberUtil {

	public static boolean isInt(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isLong(String s) {
		try {
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** An integer or decimal number such as "-12" or "3.5". */
	public static boolean isNumber(String s) {
		return s != null && s.matches("[-+]?\\d+(\\.\\d+)?");
	}

	/** The four bytes of the int, high byte first. */
	public static byte[] toBytes(int i) {
		return new byte[] { (byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i };
	}

	/** The powers of two that make up the number, smallest first: 13 gives [1, 4, 8]. */
	public static ArrayList<Integer> getBinaryList(int n) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int bit = 0; bit < 31; bit++) {
			if ((n & (1 << bit)) != 0) {
				list.add(1 << bit);
			}
		}
		return list;
	}
}
