package com.fenvoza.contentcore;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * 栏目权限项，注册在CatalogPrivService中
 * 
 */
public interface ICatalogPrivItem extends IExtendItem {
	/**
	 * 是否是栏目下内容的权限（否则是栏目本身的权限）
	 */
	boolean isContentPriv();

	/**
	 * 权限适用的内容类型，为null时适用于所有内容类型
	 */
	String getContentType();
}
