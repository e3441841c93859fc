/* Stand-in for the host platform: framework i18n (Lang). */
package com.fenvoza.framework.i18n;

/**
 * Language texts by key. No language file ships with the stand-in, so the text of a key is the
 * key itself.
 */
public class Lang {
	public static String get(String key) {
		return key;
	}

	/** The key's text with {0}, {1} ... replaced by the arguments. */
	public static String get(String key, Object... args) {
		String text = get(key);
		for (int i = 0; text != null && i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}
}
