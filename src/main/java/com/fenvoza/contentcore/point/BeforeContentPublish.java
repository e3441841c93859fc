/*
 * Passes a catalog and the template execution context to the subclass and returns its result as
 * is, so custom methods can be placed into the context before publishing.
 */
package com.fenvoza.contentcore.point;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.IExtendAction;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.schema.ZCCatalog;

/**
 * 在文章发布前触发此扩展点（通过它可以添加一些自定义方法添加到模板中使用）
 */
public abstract class BeforeContentPublish implements IExtendAction {
	public static final String ExtendPointID = "com.fenvoza.contentcore.BeforeContentPublish";

	public Object execute(Object[] args) throws ExtendException {
		ZCCatalog catalog = (ZCCatalog)args[0];
		AbstractExecuteContext context = (AbstractExecuteContext)args[1];
		// Unlike most hooks here, the subclass result goes back to the caller instead of being
		// replaced by null.
		return execute(catalog, context);
	}

	abstract public Object execute(ZCCatalog catalog, AbstractExecuteContext context);
}
