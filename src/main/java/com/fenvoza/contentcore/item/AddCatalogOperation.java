/*
 * Implements the AddCatalog operation. execute marks the catalog named by the operation's
 * CatalogID property as published and marks the operation executed, committing both in one
 * transaction. rollBack deletes that catalog and marks the operation rolled back. parse reduces a
 * settings map to its CatalogID entry, the only property the other two methods read.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.IOperationType;
import com.fenvoza.contentcore.bl.CatalogBL;
import com.fenvoza.contentcore.code.CatalogStatus;
import com.fenvoza.contentcore.code.OperationStatus;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCOperation;

/**
 * 操作列表JAVA实现部分
 */
public class AddCatalogOperation implements IOperationType {
	public static final String ID = "AddCatalog";

	/**
	 * 返回当前扩展项的ID
	 */
	@Override
	public String getExtendItemID() {
		return ID;
	}

	/**
	 * 返回当前扩展项的名称
	 */
	@Override
	public String getExtendItemName() {
		return "添加栏目";
	}

	@Override
	public boolean execute(ZCOperation operation) {
		Transaction trans = new Transaction();
		Mapx<String, String> params = PropertyUtil.parse(operation.getConfigProps());
		ZCCatalog catalog = CatalogUtil.getDAO(params.getLong("CatalogID"));
		// A missing catalog is skipped, but the operation is still marked executed and committed
		// below.
		if (ObjectUtil.notEmpty(catalog)) {
			catalog.setStatus(CatalogStatus.Published);
			trans.update(catalog);
			// Drops the cached catalog so later lookups reload it; this runs before the
			// transaction is committed.
			ContentCoreCache.removeCatalog(catalog);
		}
		operation.setStatus(OperationStatus.Executed);
		trans.update(operation);
		return trans.commit();
	}

	@Override
	public boolean rollBack(ZCOperation operation) {
		Mapx<String, String> params = PropertyUtil.parse(operation.getConfigProps());
		ZCCatalog catalog = CatalogUtil.getDAO(params.getLong("CatalogID"));
		if (ObjectUtil.notEmpty(catalog)) {

			CatalogBL.delete(catalog, null);
			operation.setStatus(OperationStatus.Rollback);

			// Only the operation row is saved here; the catalog deletion itself goes through
			// CatalogBL with a null second argument.
			return operation.update();
		}
		// With no catalog found, nothing is deleted and the operation status is left unchanged.
		return false;
	}

	@Override
	public Mapx<String, String> parse(Mapx<String, Object> map) {
		Mapx<String, String> params = new Mapx<String, String>();
		for (String key : map.keySet()) {
			// The key match ignores case, so a key spelled catalogid is stored as CatalogID; every
			// other key is dropped.
			if ("CatalogID".equalsIgnoreCase(key))
				params.put("CatalogID", map.getString(key));

		}
		return params;
	}
}
