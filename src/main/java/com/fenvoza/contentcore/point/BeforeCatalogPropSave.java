/*
 * Passes the Transaction and the catalog to the subclass before the catalog is saved, so extra
 * property writes share that transaction; returns null.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.schema.ZCCatalog;

/**
 * 在栏目保存之前操作栏目属性时增加扩展属性
 */
public abstract class BeforeCatalogPropSave implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.extend.BeforeCatalogPropSave";

	public Object execute(Object[] args) throws ExtendException {
		// The transaction comes first here, the reverse of BeforeCatalogMerge's order.
		Transaction tran = (Transaction)args[0];
		ZCCatalog dao = (ZCCatalog)args[1];
		execute(tran, dao);
		return null;
	}

	abstract public void execute(Transaction tran, ZCCatalog dao);
}
