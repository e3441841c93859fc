/*
 * Casts args[0] to the published content item and hands it to the subclass; the result is always
 * null, and the subclass's ExtendException passes through unchanged.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * 内容发布后
 */
public abstract class AfterContentPublishAction implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.AfterContentPublish";

	public Object execute(Object[] args) throws ExtendException {
		IContent content = (IContent)args[0];
		execute(content);
		return null;
	}

	abstract public void execute(IContent content) throws ExtendException;
}
