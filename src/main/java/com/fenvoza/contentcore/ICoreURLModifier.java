package com.fenvoza.contentcore;

import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;

/**
 * 栏目和内容地址的改写器，注册在CoreURLModifierService中
 * 
 */
public interface ICoreURLModifier extends IExtendItem {
	/**
	 * 是否改写该栏目（及其内容）的地址
	 */
	boolean pass(ZCCatalog catalog);

	/**
	 * 模板执行前设置上下文中的地址前缀
	 */
	void setPrefix(AbstractExecuteContext context);

	/**
	 * 返回栏目的地址
	 */
	String modify(ZCCatalog catalog, String prefix, String platformID);

	/**
	 * 返回内容的地址
	 */
	String modify(ZCContent content, String prefix, String platformID);
}
