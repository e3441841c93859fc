/* Stand-in for the host platform: framework extensions (IExtendItem). */
package com.fenvoza.framework.extend;

/**
 * An item registered into an extension service.
 */
public interface IExtendItem {
	String getExtendItemID();

	String getExtendItemName();
}
