/* Stand-in for the host platform: framework cache (CacheDataProvider). */
package com.fenvoza.framework.cache;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.IExtendItem;

/**
 * A provider of cached data, registered by a &lt;cache class=".."/&gt; line of a registration file and found by its
 * extend item ID. TypeMap holds, per type, a CacheMapx of key (as a String) to value; CacheManager asks the provider to
 * load a missing type or key.
 */
public abstract class CacheDataProvider implements IExtendItem {
	protected Mapx<String, Object> TypeMap = new Mapx<>();

	/** Called after a value was set, so the provider can keep related types in step. */
	public abstract void onKeySet(String type, String key, Object value);

	/** Called when a key is missing from a type: the provider may load it with CacheManager.set. */
	public abstract void onKeyNotFound(String type, String key);

	/** Called when a type has no map yet: the provider sets one (CacheManager.setMapx) and may fill it. */
	public abstract void onTypeNotFound(String type);
}
