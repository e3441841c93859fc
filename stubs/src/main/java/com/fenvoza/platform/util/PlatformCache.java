/* Stand-in for the host platform: platform data look-ups (PlatformCache). */
package com.fenvoza.platform.util;

import com.fenvoza.framework.data.Q;
import com.fenvoza.schema.ZDBranch;

/**
 * Reads users' roles and branches from the platform's tables.
 */
public class PlatformCache {
	/** The role codes of the user (ZDUserRole), comma separated; "" when none. */
	public static String getUserRole(String userName) {
		Object[] codes = new Q("select RoleCode from ZDUserRole where UserName=? order by RoleCode", userName)
				.executeDataTable().getColumnValues(0);
		StringBuilder sb = new StringBuilder();
		for (Object code : codes) {
			sb.append(sb.length() > 0 ? "," : "").append(code);
		}
		return sb.toString();
	}

	/** The branch with that inner code, or null. */
	public static ZDBranch getBranch(String branchInnerCode) {
		if (branchInnerCode == null || branchInnerCode.isEmpty()) {
			return null;
		}
		ZDBranch branch = new ZDBranch();
		branch.setBranchInnerCode(branchInnerCode);
		return branch.fill() ? branch : null;
	}
}
