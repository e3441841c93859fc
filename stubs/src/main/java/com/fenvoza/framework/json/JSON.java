/* Stand-in for the host platform: framework JSON (JSON). */
package com.fenvoza.framework.json;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Small JSON reader and writer. Objects are read as JSONObject, arrays as JSONArray, integral
 * numbers as Long, others as Double.
 */
public class JSON {
	private final String text;
	private int pos;

	private JSON(String text) {
		this.text = text;
	}

	public static Object parse(String json) {
		JSON p = new JSON(json);
		Object v = p.readValue();
		p.skipSpace();
		if (p.pos < json.length()) {
			throw p.error("Unexpected text");
		}
		return v;
	}

	public static JSONObject parseJSONObject(String json) {
		return (JSONObject) parse(json);
	}

	/** Maps, collections, arrays, strings, numbers, booleans and dates (as "yyyy-MM-dd HH:mm:ss"). */
	public static String toJSONString(Object obj) {
		StringBuilder sb = new StringBuilder();
		write(sb, obj);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object obj) {
		if (obj == null) {
			sb.append("null");
		} else if (obj instanceof Number || obj instanceof Boolean) {
			sb.append(obj);
		} else if (obj instanceof Date) {
			writeString(sb, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) obj));
		} else if (obj instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (obj instanceof Collection) {
			write(sb, ((Collection<?>) obj).toArray());
		} else if (obj.getClass().isArray()) {
			sb.append('[');
			for (int i = 0; i < Array.getLength(obj); i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, Array.get(obj, i));
			}
			sb.append(']');
		} else {
			writeString(sb, obj.toString());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"' -> sb.append("\\\"");
			case '\\' -> sb.append("\\\\");
			case '\n' -> sb.append("\\n");
			case '\r' -> sb.append("\\r");
			case '\t' -> sb.append("\\t");
			default -> {
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			}
		}
		sb.append('"');
	}

	private Object readValue() {
		skipSpace();
		if (pos >= text.length()) {
			throw error("Unexpected end");
		}
		char c = text.charAt(pos);
		if (c == '{') {
			return readObject();
		} else if (c == '[') {
			return readArray();
		} else if (c == '"') {
			return readString();
		} else if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		} else if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		} else if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		return readNumber();
	}

	private JSONObject readObject() {
		JSONObject obj = new JSONObject();
		pos++;
		skipSpace();
		if (peek() == '}') {
			pos++;
			return obj;
		}
		while (true) {
			skipSpace();
			String key = readString();
			skipSpace();
			expect(':');
			obj.put(key, readValue());
			skipSpace();
			if (peek() == ',') {
				pos++;
			} else {
				expect('}');
				return obj;
			}
		}
	}

	private JSONArray readArray() {
		JSONArray arr = new JSONArray();
		pos++;
		skipSpace();
		if (peek() == ']') {
			pos++;
			return arr;
		}
		while (true) {
			arr.add(readValue());
			skipSpace();
			if (peek() == ',') {
				pos++;
			} else {
				expect(']');
				return arr;
			}
		}
	}

	private String readString() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				c = text.charAt(pos++);
				switch (c) {
				case 'n' -> sb.append('\n');
				case 'r' -> sb.append('\r');
				case 't' -> sb.append('\t');
				case 'b' -> sb.append('\b');
				case 'f' -> sb.append('\f');
				case 'u' -> {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
				}
				default -> sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		throw error("Unterminated string");
	}

	private Number readNumber() {
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String s = text.substring(start, pos);
		if (s.isEmpty()) {
			throw error("Unexpected character");
		}
		if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
			return Long.parseLong(s);
		}
		return Double.parseDouble(s);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private void expect(char c) {
		if (peek() != c) {
			throw error("'" + c + "' expected");
		}
		pos++;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at " + pos + " in JSON: " + text);
	}
}
