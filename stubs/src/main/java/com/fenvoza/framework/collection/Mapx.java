/* Stand-in for the host platform: framework collections (Mapx). */
package com.fenvoza.framework.collection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fenvoza.framework.data.DataTable;

/**
 * Insertion-ordered map with typed getters and an optional listener that supplies missing values.
 */
public class Mapx<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private KeyNotFoundEventListener<K, V> keyNotFoundListener;

	public Mapx() {
	}

	protected Mapx(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	public void setKeyNotFoundEventListener(KeyNotFoundEventListener<K, V> listener) {
		keyNotFoundListener = listener;
	}

	/** A missing key is asked of the listener, if any; a value it gives is stored. */
	@Override
	@SuppressWarnings("unchecked")
	public V get(Object key) {
		if (keyNotFoundListener != null && !containsKey(key)) {
			V v = keyNotFoundListener.onKeyNotFound((K) key);
			if (v != null) {
				put((K) key, v);
			}
			return v;
		}
		return super.get(key);
	}

	public String getString(Object key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	public int getInt(Object key) {
		return (int) getLong(key);
	}

	public long getLong(Object key) {
		return toLong(get(key));
	}

	public Date getDate(Object key) {
		return toDate(get(key));
	}

	/** A Number's long value, or the text parsed (decimals cut); null or empty text gives 0. */
	public static long toLong(Object v) {
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		String s = v == null ? "" : v.toString().trim();
		if (s.isEmpty()) {
			return 0;
		}
		return s.indexOf('.') >= 0 ? (long) Double.parseDouble(s) : Long.parseLong(s);
	}

	/** A java.util.Date as is, a String parsed as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
	public static Date toDate(Object v) {
		if (v == null || v instanceof Date) {
			return (Date) v;
		}
		String s = v.toString().trim();
		if (s.isEmpty()) {
			return null;
		}
		try {
			return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date: " + s, e);
		}
	}

	/** Two columns, Key and Value, one row per entry. */
	public DataTable toDataTable() {
		DataTable dt = new DataTable();
		dt.insertColumn("Key");
		dt.insertColumn("Value");
		for (Map.Entry<K, V> e : entrySet()) {
			dt.insertRow(new Object[] { e.getKey(), e.getValue() });
		}
		return dt;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Mapx<K, V> clone() {
		return (Mapx<K, V>) super.clone();
	}
}
