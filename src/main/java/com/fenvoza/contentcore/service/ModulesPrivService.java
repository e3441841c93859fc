/*
 * Checks module privileges for an ID by building a key from a privilege prefix and that ID, looked
 * up through the registered IModulePrivItem entries.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.IModulePrivItem;
import com.fenvoza.framework.User;
import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.platform.config.AdminUserName;

public class ModulesPrivService extends AbstractExtendService<IModulePrivItem> {
	public static ModulesPrivService getInstance() {
		return findInstance(ModulesPrivService.class);
	}

	public static boolean hasPriv(long cID, String privID) {
		// Passes if the current user holds the key or is the configured admin user.
		if (!hasPriv(User.getPrivilege(), cID, privID) && !AdminUserName.getValue().equals(User.getUserName())) {
			return false;
		}
		return true;
	}

	public static boolean hasPriv(Privilege p, long cID, String privID) {
		// Prefixes with or without a trailing dot give the same key, e.g. "x" or "x." with cID 12
		// both check "x.12".
		if (!privID.endsWith(".")) {
			privID += ".";
		}
		return p.hasPriv(privID + cID);
	}

	public static boolean hasPriv(String cID, String mType) {
		IModulePrivItem mpi = getInstance().get(mType);
		if (mpi != null) {
			// An unknown mType returns false. A non-integer cID makes Integer.parseInt throw
			// NumberFormatException.
			return hasPriv(Integer.parseInt(cID), mpi.getPrefix());
		}
		return false;
	}
}
