/* Stand-in for the host platform: framework third-party helpers (ArrayUtils). */
package com.fenvoza.framework.thirdparty.commons;

import java.util.Objects;

/**
 * Array helpers.
 */
public class ArrayUtils {
	public static boolean contains(String[] array, String value) {
		for (String s : array) {
			if (Objects.equals(s, value)) {
				return true;
			}
		}
		return false;
	}
}
