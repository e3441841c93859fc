/*
 * Passes the DataTable in args[0] to the subclass before the site tree is bound; the table is not
 * returned, so changes must be made to that object.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * 在加载站点绑定的栏目树之前
 */
public abstract class BeforeSiteBindTree implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.BeforeSiteBindTree";

	public Object execute(Object[] args) throws ExtendException {
		DataTable dt = (DataTable)args[0];
		execute(dt);
		return null;
	}

	abstract public void execute(DataTable dt);
}
