/*
 * Operation type for deleting a catalog. parse keeps only the CatalogID entry of the submitted
 * map. execute and rollBack read that entry back from the operation's config props to load the
 * catalog. rollBack restores the catalog status, clears its cache entry and marks the operation as
 * rolled back, all in one transaction.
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
 * @Description Operation-删除栏目
 */
public class DeleteCatalogOperation implements IOperationType {
    public static final String ID = "DeleteCatalog";

    public String getExtendItemID() {
        return ID;
    }

    public String getExtendItemName() {
        return "删除栏目";
    }

    /**
     * Sets the catalog to status 20 before deleting it through CatalogBL, then records the
     * operation as status 20. Returns false with no changes when the CatalogID in the config props
     * does not resolve, and false with the operation left pending when the deletion fails.
     */
    @Override
    public boolean execute(ZCOperation operation) {
        Mapx<String, String> params = PropertyUtil.parse(operation.getConfigProps());
        ZCCatalog catalog = CatalogUtil.getDAO(params.getLong("CatalogID"));
        if (ObjectUtil.notEmpty(catalog)) {
            // 删除栏目
            catalog.setStatus(CatalogStatus.Published);
            // The status change is saved on its own before the delete, so it stays in place even
            // when CatalogBL.delete fails.
            catalog.update();
            if (!CatalogBL.delete(catalog, null)) {
                return false;
            }
            operation.setStatus(OperationStatus.Executed);
            // The outcome of saving the operation becomes the method's result.
            return operation.update();
        }
        return false;
    }

    public boolean rollBack(ZCOperation operation) {
        // The catalog and operation updates are queued on this transaction and committed together;
        // the commit result is returned.
        Transaction trans = new Transaction();
        Mapx<String, String> params = PropertyUtil.parse(operation.getConfigProps());
        // If CatalogID does not resolve to a catalog, nothing is queued and the method returns
        // false.
        ZCCatalog catalog = CatalogUtil.getDAO(params.getLong("CatalogID"));
        if (ObjectUtil.notEmpty(catalog)) {
        	catalog.setStatus(CatalogStatus.Published);
            trans.update(catalog);
            ContentCoreCache.removeCatalog(catalog);
            operation.setStatus(OperationStatus.Rollback);
            trans.update(operation);
            return trans.commit();
        }
        return false;
    }

    @Override
    public Mapx<String, String> parse(Mapx<String, Object> map) {
        Mapx<String, String> params = new Mapx<String, String>();
        for (String key : map.keySet()) {
            // Keys are matched ignoring case, but the value is always stored under the exact key
            // CatalogID, which is the key execute and rollBack read. All other keys are dropped.
            if ("CatalogID".equalsIgnoreCase(key)) {
                params.put("CatalogID", map.getString(key));
            }
        }
        return params;
    }

}
