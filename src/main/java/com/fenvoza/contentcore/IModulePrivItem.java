/*
 * Describes a module's privilege set: IDs formed from a prefix, named sub-privileges, and a
 * site-filtered data table whose name and code columns list the items.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.IExtendItem;

/**
 * 模块权限项，注册在ModulesPrivService中
 * 
 */
public interface IModulePrivItem extends IExtendItem {
	/**
	 * 权限ID的前缀，以“.”结尾
	 */
	String getPrefix();

	/**
	 * 子权限，键为权限ID，值为名称
	 */
	Mapx<String, String> getSubPrivMap();

	/**
	 * 权限列表中列出的数据表，按SiteID查询
	 */
	String getListTableName();

	/**
	 * 列表中的列名到显示名称
	 */
	Mapx<String, String> getTableClumnNameMap();

	String getNameColumn();

	String getCodeColumn();
}
