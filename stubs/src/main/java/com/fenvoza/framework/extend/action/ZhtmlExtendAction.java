/* Stand-in for the host platform: framework extensions (ZhtmlExtendAction). */
package com.fenvoza.framework.extend.action;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;

/**
 * An action that adds views to a page: invoked with a ZhtmlContext as its only argument.
 */
public abstract class ZhtmlExtendAction implements IExtendAction {

	public abstract boolean isUsable();

	public abstract void execute(ZhtmlContext context) throws ExtendException;

	public Object execute(Object[] args) throws ExtendException {
		execute((ZhtmlContext) args[0]);
		return null;
	}
}
