/*
 * Passes one catalog ID in args[0] and a Transaction in args[1] to the subclass after recovery
 * from the recycle bin; returns null and lets ExtendException through.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * 当从栏目回收站一键恢复栏目后被调用，需要事务
 */
public abstract class CatalogRecycleBinRecoveryAction implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.CatalogRecycleBinRecovery";

	public Object execute(Object[] args) throws ExtendException {
		// args[0] is a single String here, unlike the String[] of the delete hook.
		execute((String)args[0], (Transaction)args[1]);
		return null;
	}

	abstract public void execute(String id, Transaction tran) throws ExtendException;
}
