/*
 * Unpacks the target catalog, copy type and content item, then calls copy so the subclass can act
 * while content is copied in a site group; returns null and always reports itself usable.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.schema.ZCCatalog;

/**
 * 站群内容复制时触发
 */
public abstract class SiteGroupContentCopy implements IExtendAction {
	public static final String ID = "com.fenvoza.contentcore.point.SiteGroupContentCopy";

	public boolean isUsable() {
		return true;
	}

	public Object execute(Object[] args) throws ExtendException {
		ZCCatalog targetCatalog = (ZCCatalog)args[0];
		// args[1] must be a boxed Integer: a Long throws ClassCastException, and null throws
		// NullPointerException on unboxing.
		int copyType = (int)args[1];
		IContent content = (IContent)args[2];
		copy(targetCatalog, copyType, content);
		return null;
	}

	abstract public void copy(ZCCatalog targetCatalog, int copyType, IContent content);
}
