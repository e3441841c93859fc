/* Stand-in for the host platform: search plug-in (IndexUtil). */
package com.fenvoza.search.index;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * Text helpers for indexing: plain text from HTML, and keywords of a text.
 */
public class IndexUtil {
	private static final Pattern WORD = Pattern.compile("\\p{IsHan}+|\\p{IsLatin}[\\p{IsLatin}\\d]{2,}");
	private static final int MAX_KEYWORDS = 5;

	/** The text of the HTML: scripts, styles, comments and tags removed, the common entities decoded, blanks joined. */
	public static String getTextFromHtml(String html) {
		String s = html.replaceAll("(?is)<(script|style)\\b.*?</\\1\\s*>", " ");
		s = s.replaceAll("(?s)<!--.*?-->", " ").replaceAll("(?s)<[^>]*>", " ");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		return s.replaceAll("\\s+", " ").trim();
	}

	/**
	 * Up to five keywords of the title and text, most weighty first. Words are Latin words of three letters or more (not
	 * English stop words) and the two-character pieces of Chinese runs; a word counts 2 for each time in the title and
	 * 1 for each time in the text, and needs 3 or more to be a keyword.
	 */
	public static List<String> getKeyword(String title, String content) {
		Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
		count(scores, title, 2);
		count(scores, content, 1);
		List<String> list = new ArrayList<String>();
		scores.entrySet().stream().filter(e -> e.getValue() >= 3).sorted((a, b) -> b.getValue() - a.getValue()).limit(MAX_KEYWORDS)
				.forEach(e -> list.add(e.getKey()));
		return list;
	}

	private static void count(Map<String, Integer> scores, String text, int weight) {
		if (text == null) {
			return;
		}
		Matcher m = WORD.matcher(text);
		while (m.find()) {
			String w = m.group();
			if (Character.UnicodeScript.of(w.codePointAt(0)) == Character.UnicodeScript.HAN) {
				for (int i = 0; i + 2 <= w.length(); i++) {
					scores.merge(w.substring(i, i + 2), weight, Integer::sum);
				}
			} else if (!StandardAnalyzer.STOP_WORDS_SET.contains(w.toLowerCase(Locale.ROOT))) {
				scores.merge(w.toLowerCase(Locale.ROOT), weight, Integer::sum);
			}
		}
	}
}
