/*
 * Share type for bShare, supplying its registry ID, a localized label key and the relative path of
 * the JavaScript share template it uses.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.IShareType;

/**
 * 分享方式：bShare
 */
public class BShareType implements IShareType {
	public static final String ID = "bshare";
	public static final String JSNAME = "contentcore/sharetemplate/bshare.js";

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
		return "@{Contentcore.BShare}";
	}

	@Override
	public String getJsName() {
		return JSNAME;
	}
}
