/* Stand-in for the host platform: framework request context (CookieData). */
package com.fenvoza.framework;

import com.fenvoza.framework.collection.Mapx;

/** Cookies of the running call: cookie name to value. */
public class CookieData extends Mapx<String, String> {
	public void setCookie(String name, String value) {
		put(name, value);
	}
}
