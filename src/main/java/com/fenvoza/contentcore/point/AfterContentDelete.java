/*
 * Passes the list of deleted content items in args[0] to the subclass; the result is always null,
 * and any ExtendException the subclass throws reaches the caller.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

import java.util.List;

/**
 * 文章被删除之后
 */
public abstract class AfterContentDelete implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.article.AfterContentDelete";

	@SuppressWarnings("unchecked")
	public Object execute(Object[] args) throws ExtendException {
		// Unchecked cast: the element types of the list are not verified here.
		List<IContent> contents = (List<IContent>)args[0];
		execute(contents);
		return null;
	}

	abstract public void execute(List<IContent> contents) throws ExtendException;
}
