/*
 * Forwards the saved content item in args[0] to the subclass and offers addHistory, which
 * subclasses can call to record history for that content.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.bl.HistoryBL;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

public abstract class AfterContentSave implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.AfterContentSave";

	public Object execute(Object[] args) throws ExtendException {
		IContent content = (IContent)args[0];
		execute(content);
		return null;
	}

	abstract public void execute(IContent content);

	/**
	 * Returns HistoryBL's result for the content's DAO; content must not be null, since
	 * getContentDAO is called on it.
	 */
	public boolean addHistory(IContent content) {
		return HistoryBL.addHistory(content.getContentDAO());
	}

}
