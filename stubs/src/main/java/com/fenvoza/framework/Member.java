/* Stand-in for the host platform: framework session of front-end members (Member). */
package com.fenvoza.framework;

/** Front-end member of the sites. The console host has no member login, so no member is ever logged in. */
public class Member {
	public static String getUserName() {
		return null;
	}

	public static boolean isLogin() {
		return false;
	}
}
