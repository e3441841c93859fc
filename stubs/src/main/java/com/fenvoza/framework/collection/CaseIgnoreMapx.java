/* Stand-in for the host platform: framework collections (CaseIgnoreMapx). */
package com.fenvoza.framework.collection;

import java.util.Map;

/**
 * Mapx whose String keys are compared without case (they are stored lower-cased).
 */
public class CaseIgnoreMapx<K, V> extends Mapx<K, V> {
	private static final long serialVersionUID = 1L;

	public CaseIgnoreMapx() {
	}

	public CaseIgnoreMapx(Map<K, V> map) {
		putAll(map);
	}

	@SuppressWarnings("unchecked")
	private static <T> T lower(T key) {
		return key instanceof String ? (T) ((String) key).toLowerCase() : key;
	}

	@Override
	public V get(Object key) {
		return super.get(lower(key));
	}

	@Override
	public V put(K key, V value) {
		return super.put(lower(key), value);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(lower(key));
	}

	@Override
	public V remove(Object key) {
		return super.remove(lower(key));
	}
}
