/* Stand-in for the host platform: platform configuration (AdminUserName). */
package com.fenvoza.platform.config;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.StringUtil;

/**
 * The name of the admin user, who passes every privilege check: Config "Platform.AdminUserName", default "admin".
 */
public class AdminUserName {
	private static final String ID = "Platform.AdminUserName";

	public static String getValue() {
		String value = Config.getValue(ID);
		return StringUtil.isEmpty(value) ? "admin" : value;
	}
}
