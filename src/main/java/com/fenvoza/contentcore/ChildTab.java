/*
 * Holds one tab of the catalog edit page as an extend item: the ID and name come back through the
 * extend-item getters, and the URL through getUrl.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * 栏目编辑页上的一个标签页：ID、名称（@{..}语言键）和地址
 * 
 */
public class ChildTab implements IExtendItem {
	private String id;
	private String name;
	private String url;

	/**
	 * @param url
	 *            页面地址，其中的{ID}和{Type}在显示时替换为栏目ID和栏目类型
	 */
	public ChildTab(String id, String name, String url) {
		this.id = id;
		this.name = name;
		this.url = url;
	}

	public String getExtendItemID() {
		return id;
	}

	public String getExtendItemName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
