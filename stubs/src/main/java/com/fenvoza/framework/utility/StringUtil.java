/* Stand-in for the host platform: framework utilities (StringUtil). */
package com.fenvoza.framework.utility;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fenvoza.framework.collection.Mapx;

/**
 * String helpers: null/empty tests, literal split/replace, joins, encodings.
 */
public class StringUtil {
	private static final Pattern IDS = Pattern.compile("\\d+(\\s*,\\s*\\d+)*");

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** Null, blank, or the text "null". */
	public static boolean isNull(String s) {
		return s == null || s.trim().isEmpty() || s.trim().equalsIgnoreCase("null");
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}

	/** Full-width characters to their half-width forms. */
	public static String toDBC(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] == '\u3000') {
				cs[i] = ' ';
			} else if (cs[i] >= '\uFF01' && cs[i] <= '\uFF5E') {
				cs[i] = (char) (cs[i] - 0xFEE0);
			}
		}
		return new String(cs);
	}

	public static String rightTrim(String s) {
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
			end--;
		}
		return s.substring(0, end);
	}

	/** Splits on the literal separator; empty parts are dropped, null gives an empty array. */
	public static String[] splitEx(String s, String separator) {
		if (s == null) {
			return new String[0];
		}
		List<String> list = new ArrayList<String>();
		int start = 0;
		int i;
		while ((i = s.indexOf(separator, start)) >= 0) {
			if (i > start) {
				list.add(s.substring(start, i));
			}
			start = i + separator.length();
		}
		if (start < s.length()) {
			list.add(s.substring(start));
		}
		return list.toArray(new String[0]);
	}

	/** The first length characters. */
	public static String subStringEx(String s, int length) {
		return s.length() <= length ? s : s.substring(0, length);
	}

	public static boolean isDigit(String s) {
		if (isEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	public static boolean isUTF8(byte[] bs) {
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bs));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	public static String htmlEncode(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&' -> sb.append("&amp;");
			case '<' -> sb.append("&lt;");
			case '>' -> sb.append("&gt;");
			case '"' -> sb.append("&quot;");
			case '\'' -> sb.append("&#39;");
			default -> sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Encodes a value for a quoted JavaScript string in a page's script: backslash, quotes, line breaks and angle brackets are escaped. */
	public static String javascriptEncode(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\' -> sb.append("\\\\");
			case '\'' -> sb.append("\\'");
			case '"' -> sb.append("\\\"");
			case '\n' -> sb.append("\\n");
			case '\r' -> sb.append("\\r");
			case '<' -> sb.append("\\x3c");
			case '>' -> sb.append("\\x3e");
			default -> sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Decodes nothing: the input's bytes are returned unchanged. */
	public static byte[] base64Decode(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** "1,2,3" to {1, 2, 3}. */
	public static long[] splitIDs(String ids) {
		String[] arr = splitEx(ids, ",");
		long[] result = new long[arr.length];
		for (int i = 0; i < arr.length; i++) {
			result[i] = Long.parseLong(arr[i].trim());
		}
		return result;
	}

	/** True for a comma separated list of numeric IDs. */
	public static boolean checkID(String ids) {
		return ids != null && IDS.matcher(ids.trim()).matches();
	}

	/** Literal (not regex) replacement of every occurrence. */
	public static String replaceEx(String s, String from, String to) {
		if (s == null || isEmpty(from)) {
			return s;
		}
		return s.replace(from, to);
	}

	public static String replaceAllIgnoreCase(String s, String from, String to) {
		return Pattern.compile(Pattern.quote(from), Pattern.CASE_INSENSITIVE).matcher(s).replaceAll(Matcher.quoteReplacement(to));
	}

	public static String urlDecode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public static boolean containsChinese(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.UnicodeScript.of(s.charAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}

	/** "a=1&b=2" with ("&", "=") to {a: 1, b: 2}; an entry without the separator maps to "". */
	public static Mapx<String, String> splitToMapx(String s, String entrySeparator, String keySeparator) {
		Mapx<String, String> map = new Mapx<String, String>();
		for (String entry : splitEx(s, entrySeparator)) {
			int i = entry.indexOf(keySeparator);
			if (i < 0) {
				map.put(entry, "");
			} else {
				map.put(entry.substring(0, i), entry.substring(i + keySeparator.length()));
			}
		}
		return map;
	}

	public static String md5Hex(String text) {
		try {
			byte[] bs = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bs) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Joined with ","; null elements give empty parts. */
	public static String join(Object[] arr) {
		return joinAll(Arrays.asList(arr), ",");
	}

	public static String join(Collection<?> list) {
		return joinAll(list, ",");
	}

	public static String join(List<String> list, String separator) {
		return joinAll(list, separator);
	}

	private static String joinAll(Collection<?> list, String separator) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object o : list) {
			if (!first) {
				sb.append(separator);
			}
			first = false;
			sb.append(o == null ? "" : o);
		}
		return sb.toString();
	}
}
