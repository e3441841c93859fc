/*
 * Describes a template editor toolbar button by its icon and its configuration page address.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * 模板编辑器的工具按钮，注册在TemplateEditorToolService中
 * 
 */
public interface ITemplateEditorTool extends IExtendItem {
	String getIcon();

	/**
	 * 工具的配置页面地址
	 */
	String getConfigURL();
}
