/* Stand-in for the host platform: framework extensions (AfterAllPluginStartedAction). */
package com.fenvoza.framework.extend.action;

import com.fenvoza.framework.extend.IExtendAction;

/**
 * An action that PluginManager.startAll runs once every plug-in has started.
 */
public abstract class AfterAllPluginStartedAction implements IExtendAction {

	public abstract boolean isUsable();

	public abstract void execute();

	public Object execute(Object[] args) {
		execute();
		return null;
	}
}
