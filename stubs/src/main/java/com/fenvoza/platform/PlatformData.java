/* Stand-in for the host platform: the platform's install and login step (PlatformData). */
package com.fenvoza.platform;

import com.fenvoza.framework.User;
import com.fenvoza.framework.core.FrameworkException;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.util.OrderUtil;
import com.fenvoza.platform.util.PlatformCache;
import com.fenvoza.schema.ZDBranch;
import com.fenvoza.schema.ZDUser;
import com.fenvoza.schema.ZDUserPreference;

import java.util.Date;

/**
 * Seeds the platform's first data and logs users in.
 */
public class PlatformData {
	/** Inner code of the root branch. */
	public static final String RootBranchInnerCode = "0001";

	/** At the first start (no user yet): the root branch and the admin user in it. */
	public static void init() {
		if (new Q("select count(*) from ZDUser").executeInt() > 0) {
			return;
		}
		Transaction tran = new Transaction();
		if (PlatformCache.getBranch(RootBranchInnerCode) == null) {
			ZDBranch branch = new ZDBranch();
			branch.setBranchInnerCode(RootBranchInnerCode);
			branch.setParentInnerCode("0");
			branch.setName("Root");
			branch.setTreeLevel(1);
			branch.setOrderFlag(OrderUtil.getDefaultOrder());
			tran.insert(branch);
		}
		ZDUser admin = new ZDUser();
		admin.setUserName(AdminUserName.getValue());
		admin.setBranchInnerCode(RootBranchInnerCode);
		tran.insert(admin);
		if (!tran.commit()) {
			throw new FrameworkException("Platform data not created: " + tran.getExceptionMessage());
		}
	}

	/**
	 * Makes the user of ZDUser the logged-in user of this thread, with the privileges of the user, its roles and
	 * branches and its saved preferences (session values); records the login time.
	 */
	public static void login(String userName) {
		ZDUser user = new ZDUser();
		user.setUserName(userName);
		if (userName == null || !user.fill()) {
			throw new FrameworkException("Unknown user: " + userName);
		}
		user.setLastLoginTime(new Date());
		user.setLastLoginIP("127.0.0.1");
		user.update();
		User.UserData data = new User.UserData();
		data.setUserName(user.getUserName());
		data.setRealName(user.getRealName());
		data.setBranchInnerCode(user.getBranchInnerCode());
		data.setPrivilege(PrivBL.getUserPriv(userName));
		data.setLogin(true);
		User.setCurrent(data);
		for (ZDUserPreference pref : new ZDUserPreference().query(new Q("where UserName=?", userName))) {
			User.setValue(pref.getPrefID(), pref.getValue());
		}
	}
}
