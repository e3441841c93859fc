package com.fenvoza.contentcore.action;

import com.fenvoza.contentcore.point.BeforeCatalogMerge;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCResources;

/**
 * Before a catalog merge, moves every resource of the source catalog to the target catalog by
 * rewriting its catalog ID and inner code.
 */
public class ResourceBeforeCatalogMergeAction extends BeforeCatalogMerge {

	@Override
	public void execute(ZCCatalog schema, ZCCatalog targetDAO, Transaction trans) {
		DAOSet<ZCResources> set = new ZCResources().query(new Q(" where CatalogID=?", new Object[] { Long.valueOf(schema.getID()) }));
		for (ZCResources resource : set) {
			resource.setCatalogID(targetDAO.getID());
			resource.setCatalogInnerCode(targetDAO.getInnerCode());
		}
		// The changed set is added to the caller's transaction rather than saved here.
		trans.add(set, 2);
	}

	@Override
	public boolean isUsable() {
		return true;
	}

}
