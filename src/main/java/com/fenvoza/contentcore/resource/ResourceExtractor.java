package com.fenvoza.contentcore.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提取HTML/模板/CSS文本中引用的资源地址：src、href、background属性的值和CSS中url(...)的地址
 */
public class ResourceExtractor {
	/**
	 * A src, href or background attribute after white space; group 2 is a double quoted value,
	 * group 3 a single quoted one, group 4 an unquoted one. A quoted value may hold a "${...}"
	 * expression with quotes inside, e.g. src="${prefix("a.png")}".
	 */
	private static final Pattern AttributePattern = Pattern.compile(
			"(?<=\\s)(src|href|background)\\s*=\\s*(?:\"((?:\\$\\{[^}]*\\}|[^\"])*)\"|'((?:\\$\\{[^}]*\\}|[^'])*)'|([^\\s\"'>]+))",
			Pattern.CASE_INSENSITIVE);

	/**
	 * url(...) in CSS, quoted or not; group 1 is the address.
	 */
	private static final Pattern CssUrlPattern = Pattern.compile("url\\(\\s*[\"']?([^\"')]+?)[\"']?\\s*\\)",
			Pattern.CASE_INSENSITIVE);

	private String text;
	/**
	 * Filled by extract and cleared at the start of each call.
	 */
	private List<ResourceLocation> locations = new ArrayList<ResourceLocation>();

	public ResourceExtractor(String text) {
		// Null text is treated as empty, so extract finds nothing.
		this.text = text == null ? "" : text;
	}

	/**
	 * Finds the addresses; the locations come in the order of the text and never overlap, and
	 * empty values are skipped.
	 */
	public void extract() {
		locations.clear();
		List<ResourceLocation> found = new ArrayList<ResourceLocation>();
		Matcher m = AttributePattern.matcher(text);
		while (m.find()) {
			// The alternation sets only one of groups 2 to 4 in each match.
			for (int g = 2; g <= 4; g++) {
				if (m.group(g) != null) {
					add(found, m.group(g), m.start(g));
				}
			}
		}
		m = CssUrlPattern.matcher(text);
		while (m.find()) {
			add(found, m.group(1), m.start(1));
		}
		// Attribute matches and url(...) matches are merged, then ordered by their start.
		found.sort((a, b) -> a.Start - b.Start);
		int end = 0;
		for (ResourceLocation r : found) {
			// A match that starts inside one already kept is dropped. For example, in
			// background="url(a.png)" the inner "a.png" is dropped.
			if (r.Start >= end) {
				locations.add(r);
				end = r.Start + r.URL.length();
			}
		}
	}

	private static void add(List<ResourceLocation> list, String url, int start) {
		// Values that are only white space are skipped. Kept values are stored untrimmed.
		if (url.trim().length() > 0) {
			ResourceLocation r = new ResourceLocation();
			r.URL = url;
			r.Start = start;
			list.add(r);
		}
	}

	public List<ResourceLocation> getLocations() {
		return locations;
	}

	/**
	 * 一个资源地址：URL为文本中的原样地址，Start为它在文本中的起始位置
	 */
	public static class ResourceLocation {
		public String URL;
		public int Start;
	}
}
