package com.fenvoza.contentcore.property;

import com.fenvoza.contentcore.IProperty;

/**
 * 属性的基类。使用类型是位标志：1 站点，2 栏目，4 内容，如 3 表示站点和栏目都可以设置。
 */
public abstract class AbstractProperty implements IProperty {

	/**
	 * True when the use type has any of the given bits, so a property of use type 3 has use type
	 * 1 and 2.
	 */
	public boolean hasUseType(int useType) {
		// 3 & 4 = 0, so a site-and-catalog property is not a content property. An argument of 0
		// never matches.
		return (getUseType() & useType) != 0;
	}
}
