/* Stand-in for the host platform: platform menu privileges (AbstractMenuPriv). */
package com.fenvoza.platform.privilege;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.IExtendItem;

/**
 * The privilege of a menu (its ID is the menu's privilege code) and the privilege items under it, by code and name.
 */
public abstract class AbstractMenuPriv implements IExtendItem {
	protected final String MenuID;
	protected final String Memo;
	protected final Mapx<String, String> Items = new Mapx<>();

	public AbstractMenuPriv(String menuID, String memo) {
		MenuID = menuID;
		Memo = memo;
	}

	public void addItem(String id, String name) {
		Items.put(id, name);
	}

	@Override
	public String getExtendItemID() {
		return MenuID;
	}

	@Override
	public String getExtendItemName() {
		return MenuID;
	}
}
