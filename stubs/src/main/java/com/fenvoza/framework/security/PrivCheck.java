/* Stand-in for the host platform: framework security (PrivCheck). */
package com.fenvoza.framework.security;

import com.fenvoza.framework.User;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.platform.config.AdminUserName;

/**
 * Checks a privilege code, or several joined by "||" (any one suffices), against the logged-in user. The admin user
 * passes every check; others pass what their user row, roles and branches grant (the session's privilege, loaded
 * at login).
 */
public class PrivCheck {
	public static boolean check(String priv) {
		if (!User.isLogin()) {
			return false;
		}
		if (AdminUserName.getValue().equals(User.getUserName()) || priv == null || priv.trim().isEmpty()) {
			return true;
		}
		Privilege userPriv = User.getPrivilege();
		if (userPriv == null) {
			userPriv = PrivBL.getUserPriv(User.getUserName());
			User.setPrivilege(userPriv);
		}
		for (String code : priv.split("\\|\\|")) {
			if (userPriv.hasPriv(code.trim())) {
				return true;
			}
		}
		return false;
	}
}
