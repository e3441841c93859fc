package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.IOperationType;
import com.fenvoza.contentcore.code.OperationStatus;
import com.fenvoza.contentcore.service.OperationTypeService;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.schema.ZCOperation;

@Alias("Operation")
public class OperationUI extends UIFacade
{
	/**
	 * 执行所有待执行的操作
	 */
	@Priv
	public void executeAll()
	{
		boolean allSucceeded = true;
		// Operations with status 10 are the ones run here.
		DAOSet<ZCOperation> set = new ZCOperation().query(new Q("where Status=?", OperationStatus.ToExecute));
		for (ZCOperation op : set)
		{
			IOperationType ot = OperationTypeService.getInstance().get(op.getType());
			if (ot != null)
			{
				// Every operation runs even after one fails, and the run then fails;
				// operations of unknown type are skipped without failing the run.
				allSucceeded = ot.execute(op) && allSucceeded;
			}
		}
		if (allSucceeded)
		{
			success(Lang.get("Common.ExecuteSuccess"));
		}
		else
		{
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}
}
