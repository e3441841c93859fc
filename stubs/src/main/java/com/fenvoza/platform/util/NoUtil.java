/* Stand-in for the host platform: platform numbers (NoUtil). */
package com.fenvoza.platform.util;

import com.fenvoza.framework.data.Q;
import com.fenvoza.schema.ZDMaxNo;

import java.util.HashMap;
import java.util.Map;

/**
 * Numbers kept in ZDMaxNo (NoType, SubType, MaxValue): IDs (SubType "SN") and zero padded numbers, per prefix.
 */
public class NoUtil {
	private static final String ID_SUBTYPE = "SN";

	/** Per NoType the IDs reserved but not handed out yet: {next, last}. */
	private static final Map<String, long[]> reserved = new HashMap<>();

	public static long getMaxID(String noType) {
		return getMaxID(noType, 1);
	}

	/**
	 * The next ID of the type. When no reserved ID is left, count IDs are reserved in one step, so callers about to
	 * take many IDs in a row pass their number.
	 */
	public static synchronized long getMaxID(String noType, int count) {
		long[] block = reserved.get(noType);
		if (block == null || block[0] > block[1]) {
			int size = Math.max(count, 1);
			long max = reserve(noType, ID_SUBTYPE, size);
			block = new long[] { max - size + 1, max };
			reserved.put(noType, block);
		}
		return block[0]++;
	}

	/** The next number of the type, zero padded to length, e.g. "000001". */
	public static synchronized String getMaxNo(String noType, int length) {
		return pad(reserve(noType, ID_SUBTYPE, 1), length);
	}

	/** The prefix and the next number counted under that prefix, zero padded to length, e.g. "000001000003". */
	public static synchronized String getMaxNo(String noType, String prefix, int length) {
		return prefix + pad(reserve(noType, prefix, 1), length);
	}

	/** Adds count to the stored value (0 when there is no row yet) and returns the new value. */
	private static long reserve(String noType, String subType, int count) {
		int updated = new Q("update ZDMaxNo set MaxValue=MaxValue+? where NoType=? and SubType=?", count, noType,
				subType).executeNoQuery();
		if (updated == 0) {
			ZDMaxNo no = new ZDMaxNo();
			no.setNoType(noType);
			no.setSubType(subType);
			no.setMaxValue(count);
			no.insert();
			return count;
		}
		return new Q("select MaxValue from ZDMaxNo where NoType=? and SubType=?", noType, subType).executeLong();
	}

	private static String pad(long value, int length) {
		String s = String.valueOf(value);
		return "0".repeat(Math.max(0, length - s.length())) + s;
	}
}
