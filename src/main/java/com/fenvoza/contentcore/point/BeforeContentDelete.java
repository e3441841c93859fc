/*
 * Passes the content item being deleted and its Transaction to the subclass, so delete-related
 * writes can share that transaction; returns null and always reports itself usable.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * 在删除文章或图集的时候触发此扩展点
 */
public abstract class BeforeContentDelete implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.BeforeContentDelete";

	public Object execute(Object[] args) throws ExtendException {
		IContent content = (IContent)args[0];
		// Content comes first and the transaction second, the reverse of BeforeContentSave.
		Transaction trans = (Transaction)args[1];
		execute(content, trans);
		return null;
	}

	abstract public void execute(IContent content, Transaction trans);

	public boolean isUsable() {
		return true;
	}
}
