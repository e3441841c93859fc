/* Stand-in for the host platform: template engine (AbstractExecuteContext). */
package com.fenvoza.framework.template;

import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Variables of a template run, in scopes: the root scope, and one more for each value a looping tag
 * pushes. Names and fields are found without case; "Name.Field.Sub" walks maps, DAOs and rows.
 * One function exists: prefix("path") gives ${Prefix} followed by the path.
 */
public abstract class AbstractExecuteContext {
	private static final Pattern FUNCTION = Pattern.compile("(\\w+)\\(\\s*[\"']?(.*?)[\"']?\\s*\\)");

	private final List<Mapx<String, Object>> scopes = new ArrayList<>();
	private final Mapx<String, Object> attributes = new Mapx<>();
	private boolean preview;
	private boolean interactive;

	protected AbstractExecuteContext() {
		scopes.add(new CaseIgnoreMapx<>());
	}

	/** Puts a variable into the innermost scope; a DAO or DataRow is kept as a map of its columns. */
	public void addDataVariable(String name, Object value) {
		scopes.get(scopes.size() - 1).put(name, toVariable(value));
	}

	public void addRootVariable(String name, String value) {
		scopes.get(0).put(name, value);
	}

	/** Opens a scope holding one variable (a looping tag's current item). */
	public void push(String name, Object value) {
		scopes.add(new CaseIgnoreMapx<>());
		addDataVariable(name, value);
	}

	public void pop() {
		scopes.remove(scopes.size() - 1);
	}

	/** The value of an expression such as "Site.ID", or null. */
	public Object evalObject(String expr) {
		expr = expr.trim();
		Matcher m = FUNCTION.matcher(expr);
		if (m.matches()) {
			if (!"prefix".equalsIgnoreCase(m.group(1))) {
				return null;
			}
			Object prefix = evalObject("Prefix");
			return (prefix == null ? "" : prefix) + m.group(2);
		}
		String[] names = expr.split("\\.");
		Object value = null;
		for (int i = scopes.size() - 1; i >= 0; i--) {
			if (scopes.get(i).containsKey(names[0])) {
				value = scopes.get(i).get(names[0]);
				break;
			}
		}
		for (int i = 1; i < names.length && value != null; i++) {
			value = field(toVariable(value), names[i]);
		}
		return value;
	}

	public String eval(String expr) {
		Object v = evalObject(expr);
		if (v instanceof Date) {
			return DateUtil.toDateTimeString((Date) v);
		}
		return v == null ? null : v.toString();
	}

	/** 0 when the value is missing or empty. */
	public long evalLong(String expr) {
		Object v = evalObject(expr);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		String s = v == null ? "" : v.toString().trim();
		return s.isEmpty() ? 0 : Long.parseLong(s);
	}

	/** The map held by the variable itself (changes to it show in the template), or null. */
	@SuppressWarnings("unchecked")
	public Mapx<String, Object> evalMap(String expr) {
		Object v = evalObject(expr);
		if (v instanceof Mapx) {
			return (Mapx<String, Object>) v;
		}
		return v instanceof Map ? new CaseIgnoreMapx<>((Map<String, Object>) v) : null;
	}

	/** The text with each ${..} replaced by its value ("" when missing). */
	public String evalText(String text) {
		if (text == null || !text.contains("${")) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int start;
		while ((start = text.indexOf("${", pos)) >= 0) {
			int end = text.indexOf('}', start);
			if (end < 0) {
				break;
			}
			sb.append(text, pos, start);
			String v = eval(text.substring(start + 2, end));
			sb.append(v == null ? "" : v);
			pos = end + 1;
		}
		return sb.append(text.substring(pos)).toString();
	}

	/** An attribute set on the context, else the variable of that name. */
	public Object getAttribute(String key) {
		return attributes.containsKey(key) ? attributes.get(key) : evalObject(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	/** The language of the page, given to templates as ${Language}. */
	public void setLanguage(String language) {
		addRootVariable("Language", language);
	}

	private static Object toVariable(Object value) {
		if (value instanceof DAO) {
			return ((DAO<?>) value).toCaseIgnoreMapx();
		}
		return value instanceof DataRow ? ((DataRow) value).toCaseIgnoreMapx() : value;
	}

	private static Object field(Object owner, String name) {
		if (!(owner instanceof Map)) {
			return null;
		}
		Map<?, ?> map = (Map<?, ?>) owner;
		if (map.containsKey(name)) {
			return map.get(name);
		}
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (name.equalsIgnoreCase(String.valueOf(e.getKey()))) {
				return e.getValue();
			}
		}
		return null;
	}
}
