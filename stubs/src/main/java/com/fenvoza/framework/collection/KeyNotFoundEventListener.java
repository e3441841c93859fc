/* Stand-in for the host platform: framework collections (KeyNotFoundEventListener). */
package com.fenvoza.framework.collection;

/**
 * Supplies the value of a key missing from a Mapx.
 */
public interface KeyNotFoundEventListener<K, V> {
	V onKeyNotFound(K key);
}
