/*
 * Forwards the transaction, the catalog and the request map from args 0 to 2, so the subclass can
 * read request values and set extra catalog fields before saving; returns null.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.schema.ZCCatalog;

/**
 * 在栏目保存之前操作栏目属性时增加扩展字段
 */
public abstract class BeforeCatalogSave implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.BeforeCatalogSave";

	@SuppressWarnings("unchecked")
	public Object execute(Object[] args) throws ExtendException {
		Transaction tran = (Transaction)args[0];
		ZCCatalog catalog = (ZCCatalog)args[1];
		// Unchecked cast: a map whose keys or values have other types passes here unnoticed.
		Mapx<String, Object> request = (Mapx<String, Object>)args[2];
		execute(tran, catalog, request);
		return null;
	}

	abstract public void execute(Transaction tran, ZCCatalog catalog, Mapx<String, Object> request);
}
