/*
 * Calls the subclass with the site in args[0] only when ObjectUtil.notEmpty accepts it, returns
 * null either way, and reports itself usable unconditionally through isUsable.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.schema.ZCSite;

/**
 * 当站点所有文件发布完成后
 */
public abstract class AfterSitePublished implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.extend.AfterSitePublished";

	public Object execute(Object[] args) throws ExtendException {
		// A value that passes this check must still be a ZCSite, or the cast throws
		// ClassCastException.
		if (ObjectUtil.notEmpty(args[0])) {
			execute((ZCSite)args[0]);
		}
		return null;
	}

	abstract public void execute(ZCSite site);

	public boolean isUsable() {
		return true;
	}
}
