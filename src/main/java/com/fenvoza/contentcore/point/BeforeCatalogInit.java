/*
 * Hands the map in args[0] to the subclass so it can add keys for the page; nothing is returned,
 * so results must be written into that same map.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * 在新建栏目编辑页打开之前调用此扩展点，通过给args[0]增加键值来为页面提供数据
 */
public abstract class BeforeCatalogInit implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.BeforeCatalogInit";

	@SuppressWarnings("unchecked")
	public Object execute(Object[] args) throws ExtendException {
		// Unchecked cast: keys and values are not type-checked here.
		Mapx<String, Object> res = (Mapx<String, Object>)args[0];
		execute(res);
		return null;
	}

	abstract public void execute(Mapx<String, Object> res);
}
