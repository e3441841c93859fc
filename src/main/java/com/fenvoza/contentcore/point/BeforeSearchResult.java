/*
 * Gives the subclass the template context and the search parameters, and returns the
 * SearchParameters it produces, so it may adjust the given object or supply a new one.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.search.SearchParameters;

/**
 * 前台检索前扩展点
 */
public abstract class BeforeSearchResult implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.BeforeSearchResult";

	public Object execute(Object[] args) throws ExtendException {
		AbstractExecuteContext context = (AbstractExecuteContext)args[0];
		SearchParameters sps = (SearchParameters)args[1];
		return execute(context, sps);
	}

	abstract public SearchParameters execute(AbstractExecuteContext context, SearchParameters sps);

}
