/*
 * Casts args[0] to a Transaction and args[1] to the content item, then lets the subclass work
 * within that transaction before saving; returns null.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * 在文章保存之前触发
 */
public abstract class BeforeContentSave implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.BeforeContentSave";

	public Object execute(Object[] args) throws ExtendException {
		Transaction tran = (Transaction)args[0];
		IContent content = (IContent)args[1];
		execute(tran, content);
		return null;
	}

	abstract public void execute(Transaction tran, IContent content);
}
