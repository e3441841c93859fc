package com.fenvoza.contentcore;

import com.fenvoza.framework.core.handler.ZAction;
import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.schema.ZCCatalog;

/**
 * 栏目类型，注册在CatalogTypeService中
 * 
 */
public interface ICatalogType extends IExtendItem {
	/**
	 * 是否可以有子栏目
	 */
	boolean canHasChild();

	/**
	 * 内容类型是否固定，不能由用户选择
	 */
	boolean isContentTypeFixed();

	/**
	 * 是否可以合并到同类型的其他栏目
	 */
	boolean canMerge();

	/**
	 * 栏目的管理页面地址
	 * 
	 * @param catalog
	 *            栏目，为null时返回该类型的通用地址
	 */
	String getAdminURL(ZCCatalog catalog);

	/**
	 * 发布栏目
	 * 
	 * @param afterContentChange
	 *            是否是因内容变化而发布
	 */
	void publish(ZCCatalog catalog, boolean afterContentChange);

	/**
	 * 预览栏目，页面写入za
	 */
	void preview(ZCCatalog catalog, ZAction za);

	/**
	 * 栏目的动态页面，页面写入za
	 */
	void interactive(ZCCatalog catalog, ZAction za);
}
