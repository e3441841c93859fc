package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.ISitePrivItem;
import com.fenvoza.framework.User;
import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.platform.config.AdminUserName;

/**
 * Extension service holding the ISitePrivItem items. getInstance returns the registered instance.
 */
public class SitePrivService extends AbstractExtendService<ISitePrivItem> {
	public static SitePrivService getInstance() {
		return findInstance(SitePrivService.class);
	}

	/**
	 * Checks the current user; the configured admin user passes every site privilege.
	 */
	public static boolean hasPriv(long siteID, String privID) {
		// Either holding the privilege or being the configured admin user passes.
		if (!hasPriv(User.getPrivilege(), siteID, privID) && !AdminUserName.getValue().equals(User.getUserName())) {
			return false;
		}
		return true;
	}

	/**
	 * A missing trailing dot is added, so "com.fenvoza.cms.Site" and ID 5 check
	 * "com.fenvoza.cms.Site.5".
	 */
	public static boolean hasPriv(Privilege p, long siteID, String privID) {
		// The dot keeps site 5 from being checked as "Site5". Only the local copy of privID
		// changes.
		if (!privID.endsWith(".")) {
			privID += ".";
		}
		return p.hasPriv(privID + siteID);
	}
}
