/*
 * Applies or reverses the current site's pending operations. Both actions load the ZCOperation
 * rows whose status is ToExecute for the site SiteBL returns. Each row is passed to the handler
 * that OperationTypeService holds for that row's type, calling execute or rollBack.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.IOperationType;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.code.OperationStatus;
import com.fenvoza.contentcore.service.OperationTypeService;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.schema.ZCOperation;

/**
 * 描述：运行
 * 
 */
@Alias("SiteOperation")
public class SiteOperationUI extends UIFacade {

	@Priv
	public void takeEffect() {
		DAOSet<ZCOperation> operations = new ZCOperation().query(new Q("where Status=? and SiteID=?", OperationStatus.ToExecute,
				SiteBL.getCurrentSite()));
		for (int i = 0; i < operations.size(); i++) {
			// Rows whose type has no registered handler are skipped. The success message below is
			// still sent even when no handler ran.
			IOperationType ot = OperationTypeService.getInstance().get(operations.get(i).getType());
			if (ot != null) {
				ot.execute(operations.get(i));
			}
		}
		success(Lang.get("Common.ExecuteSuccess"));
	}

	@Priv
	public void rollBack() {
		DAOSet<ZCOperation> operations = new ZCOperation().query(new Q("where Status=? and SiteID=?", OperationStatus.ToExecute,
				SiteBL.getCurrentSite()));
		for (int i = 0; i < operations.size(); i++) {
			IOperationType ot = OperationTypeService.getInstance().get(operations.get(i).getType());
			if (ot != null) {
				ot.rollBack(operations.get(i));
			}
		}
		success(Lang.get("Common.ExecuteSuccess"));
	}
}
