package com.fenvoza.contentcore;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * 站点、栏目、内容的可配置属性，注册在PropertyService中；值保存在ConfigProps中，键为扩展项ID
 * 
 */
public interface IProperty extends IExtendItem {
	/**
	 * 值是否有效
	 */
	boolean validate(String value);

	/**
	 * 未设置时的值
	 */
	String defaultValue();

	/**
	 * 适用的内容类型，为null时适用于所有内容类型
	 */
	String getContentType();

	/**
	 * 使用范围，各位可组合：1-站点，2-栏目，4-内容
	 */
	int getUseType();

	/**
	 * 是否用于指定范围
	 */
	boolean hasUseType(int useType);
}
