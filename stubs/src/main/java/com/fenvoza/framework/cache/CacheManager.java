/* Stand-in for the host platform: framework cache (CacheManager). */
package com.fenvoza.framework.cache;

import com.fenvoza.framework.collection.CacheMapx;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.plugin.PluginConfig;
import com.fenvoza.framework.extend.plugin.PluginManager;

import java.util.Map;

/**
 * Serves the cache providers named by the registration files, by provider ID, type and key. Keys are compared as
 * Strings (String.valueOf(key)), so 7L and "7" are the same key. A type without a map asks the provider's
 * onTypeNotFound, a missing key its onKeyNotFound. Operations on an unknown provider do nothing and find nothing.
 */
public class CacheManager {
	private static Mapx<String, CacheDataProvider> providers;

	/** The provider with that ID; the providers are created from the registration files on the first call. */
	public static synchronized CacheDataProvider getCache(String providerID) {
		if (providers == null) {
			providers = new Mapx<>();
			for (PluginConfig pc : PluginManager.getInstance().getAllPluginConfig()) {
				for (String className : pc.getCacheClasses()) {
					CacheDataProvider provider = (CacheDataProvider) PluginManager.newInstance(className);
					providers.put(provider.getExtendItemID(), provider);
				}
			}
		}
		return providers.get(providerID);
	}

	public static Object get(String providerID, String type, Object key) {
		CacheDataProvider provider = getCache(providerID);
		if (provider == null) {
			return null;
		}
		synchronized (provider) {
			String k = String.valueOf(key);
			if (!typeMap(provider, type).containsKey(k)) {
				provider.onKeyNotFound(type, k);
			}
			return typeMap(provider, type).get(k);
		}
	}

	/** Whether the key is there, after the provider was asked to load it. */
	public static boolean contains(String providerID, String type, Object key) {
		CacheDataProvider provider = getCache(providerID);
		if (provider == null) {
			return false;
		}
		synchronized (provider) {
			String k = String.valueOf(key);
			if (!typeMap(provider, type).containsKey(k)) {
				provider.onKeyNotFound(type, k);
			}
			return typeMap(provider, type).containsKey(k);
		}
	}

	public static void set(String providerID, String type, Object key, Object value) {
		CacheDataProvider provider = getCache(providerID);
		if (provider == null) {
			return;
		}
		synchronized (provider) {
			String k = String.valueOf(key);
			typeMap(provider, type).put(k, value);
			provider.onKeySet(type, k, value);
		}
	}

	public static void remove(String providerID, String type, Object key) {
		CacheDataProvider provider = getCache(providerID);
		if (provider == null) {
			return;
		}
		synchronized (provider) {
			Map<?, ?> map = (Map<?, ?>) provider.TypeMap.get(type);
			if (map != null) {
				map.remove(String.valueOf(key));
			}
		}
	}

	/** Drops the whole type; the next use loads it again through onTypeNotFound. */
	public static void removeType(String providerID, String type) {
		CacheDataProvider provider = getCache(providerID);
		if (provider == null) {
			return;
		}
		synchronized (provider) {
			provider.TypeMap.remove(type);
		}
	}

	@SuppressWarnings("rawtypes")
	public static void setMapx(String providerID, String type, CacheMapx map) {
		CacheDataProvider provider = getCache(providerID);
		if (provider == null) {
			return;
		}
		synchronized (provider) {
			provider.TypeMap.put(type, map);
		}
	}

	/** The map of the type, asking onTypeNotFound when there is none (an empty one if the provider sets none). */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> typeMap(CacheDataProvider provider, String type) {
		Map<String, Object> map = (Map<String, Object>) provider.TypeMap.get(type);
		if (map == null) {
			provider.onTypeNotFound(type);
			map = (Map<String, Object>) provider.TypeMap.get(type);
			if (map == null) {
				map = new CacheMapx<>();
				provider.TypeMap.put(type, map);
			}
		}
		return map;
	}
}
