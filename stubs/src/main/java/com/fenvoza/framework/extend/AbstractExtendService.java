/* Stand-in for the host platform: framework extensions (AbstractExtendService). */
package com.fenvoza.framework.extend;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.plugin.PluginConfig;
import com.fenvoza.framework.extend.plugin.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A registry of extension items of type T. One instance per service class, filled with the items that the loaded
 * registration files give it.
 */
public abstract class AbstractExtendService<T extends IExtendItem> {
	private static final Map<Class<?>, AbstractExtendService<?>> instances = new HashMap<>();

	protected Mapx<String, T> itemMap = new Mapx<>();
	protected List<T> itemList = new ArrayList<>();

	/**
	 * The single instance of the service class, created on first call and filled with the items whose registration
	 * names this service by its ID or class name.
	 */
	public static synchronized <S extends AbstractExtendService<?>> S findInstance(Class<S> clazz) {
		S service = clazz.cast(instances.get(clazz));
		if (service != null) {
			return service;
		}
		service = clazz.cast(PluginManager.newInstance(clazz.getName()));
		instances.put(clazz, service);
		String id = clazz.getName();
		List<PluginConfig> configs = PluginManager.getInstance().getAllPluginConfig();
		for (PluginConfig pc : configs) {
			for (var e : pc.getExtendServices().entrySet()) {
				if (e.getValue().equals(clazz.getName())) {
					id = e.getKey();
				}
			}
		}
		for (PluginConfig pc : configs) {
			for (ExtendItemConfig ic : pc.getExtendItems().values()) {
				String serviceID = ic.getExtendServiceID();
				if (id.equals(serviceID) || clazz.getName().equals(serviceID)) {
					service.register(ic.getInstance());
				}
			}
		}
		return service;
	}

	/** Adds the item under its item ID; an item with the same ID is replaced. */
	@SuppressWarnings("unchecked")
	public void register(IExtendItem item) {
		T old = itemMap.put(item.getExtendItemID(), (T) item);
		if (old != null) {
			itemList.remove(old);
		}
		itemList.add((T) item);
	}

	public T get(String id) {
		return itemMap.get(id);
	}

	public List<T> getAll() {
		return itemList;
	}

	public int size() {
		return itemList.size();
	}
}
