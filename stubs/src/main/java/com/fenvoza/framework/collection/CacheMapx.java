/* Stand-in for the host platform: framework collections (CacheMapx). */
package com.fenvoza.framework.collection;

import java.util.Map;

/**
 * Mapx kept as a least-recently-used cache of at most maxSize entries.
 */
public class CacheMapx<K, V> extends Mapx<K, V> {
	private static final long serialVersionUID = 1L;

	private final int maxSize;

	public CacheMapx() {
		this(10000);
	}

	public CacheMapx(int maxSize) {
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	public synchronized V get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}
}
