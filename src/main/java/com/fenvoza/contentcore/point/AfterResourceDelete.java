/*
 * Casts args[0] to the deleted ZCResources record and hands it to the subclass; the result is
 * always null, so this hook cannot send a value back.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.schema.ZCResources;

/**
 * 资源库文件被删除之后
 */
public abstract class AfterResourceDelete implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.point.AfterResourceDelete";

	public Object execute(Object[] args) throws ExtendException {
		ZCResources resource = (ZCResources)args[0];
		execute(resource);
		return null;
	}

	abstract public void execute(ZCResources resource);
}
