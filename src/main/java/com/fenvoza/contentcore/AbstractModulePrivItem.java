/*
 * Holds two maps for module privilege items: the column labels keyed by the "name" and "code"
 * columns that the getters return, and the sub-privilege codes with their labels, which subclasses
 * register through addSubPriv.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.collection.Mapx;

/**
 * 模块权限体系的基类
 * 
 */
public abstract class AbstractModulePrivItem implements IModulePrivItem {
	protected Mapx<String, String> tableColumnName;
	protected Mapx<String, String> subPrivs;

	/**
	 * The seeded keys "name" and "code" match getNameColumn and getCodeColumn, mapped to
	 * localisable label placeholders.
	 */
	public AbstractModulePrivItem() {
		tableColumnName = new Mapx<>();
		subPrivs = new Mapx<>();
		tableColumnName.put("name", "@{Common.Name}");
		tableColumnName.put("code", "@{Common.Code}");
	}

	public Mapx<String, String> getSubPrivMap() {
		return subPrivs;
	}

	public String getCodeColumn() {
		return "code";
	}

	public String getNameColumn() {
		return "name";
	}

	public Mapx<String, String> getTableClumnNameMap() {
		return tableColumnName;
	}

	public void addSubPriv(String code, String name) {
		subPrivs.put(code, name);
	}
}
