/* Stand-in for the host platform: platform code lists (FixedCodeType). */
package com.fenvoza.platform;

import com.fenvoza.framework.extend.IExtendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A code list defined in Java (registered in CodeService); CodeCache serves its items together with the ZDCode rows
 * of the same code type.
 */
public class FixedCodeType implements IExtendItem {
	/** One item of the list. */
	public static class FixedCodeItem {
		private final String value;
		private final String name;
		private final String icon;
		private final String memo;

		public FixedCodeItem(String value, String name, String icon, String memo) {
			this.value = value;
			this.name = name;
			this.icon = icon;
			this.memo = memo;
		}

		public String getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public String getMemo() {
			return memo;
		}
	}

	protected final String CodeType;
	protected final String CodeName;
	protected final boolean AllowAddItem;
	protected final boolean AllowModify;
	private final List<FixedCodeItem> items = new ArrayList<>();

	public FixedCodeType(String codeType, String codeName, boolean allowAddItem, boolean allowModify) {
		CodeType = codeType;
		CodeName = codeName;
		AllowAddItem = allowAddItem;
		AllowModify = allowModify;
	}

	public void addFixedItem(String value, String name, String icon) {
		addFixedItem(value, name, icon, null);
	}

	public void addFixedItem(String value, String name, String icon, String memo) {
		items.add(new FixedCodeItem(value, name, icon, memo));
	}

	public boolean isAllowAddItem() {
		return AllowAddItem;
	}

	public List<FixedCodeItem> getFixedItems() {
		return items;
	}

	@Override
	public String getExtendItemID() {
		return CodeType;
	}

	@Override
	public String getExtendItemName() {
		return CodeName;
	}
}
