/* Stand-in for the host platform: framework utilities (ChineseSpelling). */
package com.fenvoza.framework.utility;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin initials of Chinese text, through pinyin4j.
 */
public class ChineseSpelling {

	/** Each Chinese character becomes the capital first letter of its pinyin; other characters stay. */
	public static String getCapitalizedSpelling(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyins != null && pinyins.length > 0 && !pinyins[0].isEmpty()) {
				sb.append(Character.toUpperCase(pinyins[0].charAt(0)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
