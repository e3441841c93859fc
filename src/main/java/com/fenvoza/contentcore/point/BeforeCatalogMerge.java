/*
 * Forwards the source catalog, the target catalog and a Transaction, taken from args 0, 1 and 2,
 * so the subclass's writes can join the caller's transaction; the result is always null.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.schema.ZCCatalog;

/**
 * 栏目合并操作时触发
 */
public abstract class BeforeCatalogMerge implements IExtendAction {
	/**
	 * Unlike most hooks here this key is named ID, so lookups must use that name.
	 */
	public static final String ID = "com.fenvoza.contentcore.BeforeCatalogMerge";

	public Object execute(Object[] args) throws ExtendException {
		ZCCatalog dao = (ZCCatalog)args[0];
		ZCCatalog targetDAO = (ZCCatalog)args[1];
		Transaction tran = (Transaction)args[2];
		execute(dao, targetDAO, tran);
		return null;
	}

	abstract public void execute(ZCCatalog dao, ZCCatalog targetDAO, Transaction tran);
}
