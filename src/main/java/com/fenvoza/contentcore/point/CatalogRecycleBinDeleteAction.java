/*
 * Passes the IDs in args[0] and the Transaction in args[1] to the subclass after catalogs are
 * removed from the recycle bin; returns null and lets ExtendException through.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * 当从栏目回收站彻底删除栏目后被调用，需要事务
 */
public abstract class CatalogRecycleBinDeleteAction implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.CatalogRecycleBinDelete";

	public Object execute(Object[] args) throws ExtendException {
		// args[0] must be a String[], not a List, or the cast throws ClassCastException.
		execute((String[])args[0], (Transaction)args[1]);
		return null;
	}

	abstract public void execute(String[] id, Transaction tran) throws ExtendException;
}
