/*
 * Casts args[0] to a catalog DataTable, passes it to the subclass, and returns whatever table the
 * subclass gives back, which may be the same object or a new one.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * 为栏目数据集设置扩展字段
 */
public abstract class AddCatalogExtendData implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.AddCatalogExtendData";

	public Object execute(Object[] args) throws ExtendException {
		DataTable dt = (DataTable)args[0];
		return execute(dt);
	}

	abstract public DataTable execute(DataTable dt);
}
