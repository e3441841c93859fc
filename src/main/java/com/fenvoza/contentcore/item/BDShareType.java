/*
 * Share type for Baidu Share, supplying its registry ID, a localized label key and the relative
 * path of its JavaScript share template.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.IShareType;

/**
 * 分享方式：百度分享
 */
public class BDShareType implements IShareType {
	public static final String ID = "bdshare";
	public static final String JSNAME = "contentcore/sharetemplate/bdshare.js";
	/**
	 * 返回当前扩展项的ID
	 */
	@Override
	public String getExtendItemID() {
		return ID;
	}

	/**
	 * 返回当前扩展项的名称
	 */
	@Override
	public String getExtendItemName() {
		return "@{Contentcore.BdShare}";
	}

	@Override
	public String getJsName() {
		return JSNAME;
	}
}
