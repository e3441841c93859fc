/* Stand-in for the host platform: framework utilities (Primitives). */
package com.fenvoza.framework.utility;

/**
 * Conversions of boxed or textual values to primitives.
 */
public class Primitives {

	/** A Number's long value, or the text parsed as a long; null or empty text gives 0. */
	public static long getLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value == null || value.toString().trim().isEmpty()) {
			return 0;
		}
		return Long.parseLong(value.toString().trim());
	}
}
