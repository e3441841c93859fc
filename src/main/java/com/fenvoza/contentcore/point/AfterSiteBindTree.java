/*
 * Casts args[0] to the TreeAction whose tree was just bound and passes it on; with a void hook,
 * the subclass can act only through that object or side effects.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.framework.ui.control.TreeAction;

/**
 * 站点树绑定之后
 */
public abstract class AfterSiteBindTree implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.AfterSiteBindTree";

	public Object execute(Object[] args) throws ExtendException {
		TreeAction ta = (TreeAction)args[0];
		execute(ta);
		return null;
	}

	abstract public void execute(TreeAction ta);

}
