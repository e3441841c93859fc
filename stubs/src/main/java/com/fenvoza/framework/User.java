/* Stand-in for the host platform: framework session (User). */
package com.fenvoza.framework;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.security.Privilege;

/** The back-end user of the call running on this thread. */
public class User {
	/** Session data of one user: names, branch, login flag, privileges and session values. */
	public static class UserData {
		private String userName;
		private String realName;
		private String branchInnerCode;
		private boolean login;
		private Privilege privilege = new Privilege();
		private final Mapx<String, Object> values = new Mapx<>();

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public void setBranchInnerCode(String branchInnerCode) {
			this.branchInnerCode = branchInnerCode;
		}

		public void setLogin(boolean login) {
			this.login = login;
		}

		public void setPrivilege(Privilege privilege) {
			this.privilege = privilege;
		}
	}

	private static final ThreadLocal<UserData> current = ThreadLocal.withInitial(UserData::new);

	/** The user of this thread; a not logged-in one when none was set. */
	public static UserData getCurrent() {
		return current.get();
	}

	public static void setCurrent(UserData user) {
		current.set(user);
	}

	public static String getUserName() {
		return getCurrent().userName;
	}

	public static String getRealName() {
		return getCurrent().realName;
	}

	public static String getBranchInnerCode() {
		return getCurrent().branchInnerCode;
	}

	public static boolean isLogin() {
		return getCurrent().login;
	}

	public static Privilege getPrivilege() {
		return getCurrent().privilege;
	}

	public static void setPrivilege(Privilege priv) {
		getCurrent().privilege = priv;
	}

	public static Object getValue(String key) {
		return getCurrent().values.get(key);
	}

	public static void setValue(String key, Object value) {
		getCurrent().values.put(key, value);
	}
}
