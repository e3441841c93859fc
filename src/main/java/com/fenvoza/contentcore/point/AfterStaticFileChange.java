/*
 * Passes a changed file path and a change-type code to the subclass only when ObjectUtil.notEmpty
 * accepts the path in args[0]; otherwise nothing runs.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.framework.utility.ObjectUtil;

/**
 * 静态文件发生变化后
 */
public abstract class AfterStaticFileChange implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.extend.AfterStaticFileChange";

	public Object execute(Object[] args) throws ExtendException {
		if (ObjectUtil.notEmpty(args[0])) {
			// args[1] must hold a boxed Long: an Integer throws ClassCastException, and null
			// throws NullPointerException on unboxing.
			execute((String)args[0], (long)args[1]);
		}
		return null;
	}

	abstract public void execute(String path, long changeType);

	public boolean isUsable() {
		return true;
	}
}
