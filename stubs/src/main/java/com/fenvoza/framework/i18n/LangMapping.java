/* Stand-in for the host platform: framework i18n (LangMapping). */
package com.fenvoza.framework.i18n;

/**
 * Text of a language key for code outside a request.
 */
public class LangMapping {
	public static String get(String key) {
		return Lang.get(key);
	}
}
