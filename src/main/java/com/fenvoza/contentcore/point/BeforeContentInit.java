/*
 * Hands the editor data map in args[0] to the subclass, which adds or changes entries; with no
 * return value, the map itself carries the results.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * 在新建文章或编辑文章初始化数据时触发此扩展点（添加值或修改已有的值）
 */
public abstract class BeforeContentInit implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.BeforeContentInit";

	@SuppressWarnings("unchecked")
	public Object execute(Object[] args) throws ExtendException {
		// Unchecked cast: key and value types are not verified here.
		Mapx<String, Object> res = (Mapx<String, Object>)args[0];
		execute(res);
		return null;
	}

	abstract public void execute(Mapx<String, Object> res);
}
