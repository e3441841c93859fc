package com.fenvoza.contentcore;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * 分享方式，注册在ShareTypeService中
 * 
 */
public interface IShareType extends IExtendItem {
	/**
	 * 分享按钮所用脚本的路径（相对于静态资源根目录）
	 */
	String getJsName();
}
