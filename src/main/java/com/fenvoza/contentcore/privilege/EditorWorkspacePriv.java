/*
 * Defines a menu privilege for MenuID with no items, whose shared instance getInstance fetches
 * lazily from the plugin registry under ID.
 */
package com.fenvoza.contentcore.privilege;

import com.fenvoza.framework.extend.plugin.PluginManager;
import com.fenvoza.platform.privilege.AbstractMenuPriv;

import java.util.concurrent.locks.ReentrantLock;

public class EditorWorkspacePriv extends AbstractMenuPriv {
	public static final String MenuID = "ContentCore.EditWorkSpace";
	public static final String ID = "com.fenvoza.contentcore.privilege.EditorWorkspacePriv";
	private static EditorWorkspacePriv priv;
	private static ReentrantLock lock = new ReentrantLock();

	public EditorWorkspacePriv() {
		super(MenuID, null);
	}

	/**
	 * Returns the object registered under ID in the com.fenvoza.contentcore plugin config, so every
	 * caller shares it.
	 */
	public static EditorWorkspacePriv getInstance() {
		if (priv == null) {
			lock.lock();
			try {
				// Checked again after taking the lock because another thread may have set priv
				// while this one waited, which would otherwise repeat the lookup.
				if (priv == null) {
					priv = (EditorWorkspacePriv) PluginManager.getInstance()
							.getPluginConfig("com.fenvoza.contentcore").getExtendItems()
							.get(ID).getInstance();
				}
			} finally {
				// Released in finally so that an exception from the lookup or the cast does not
				// leave the lock held.
				lock.unlock();
			}
		}
		return priv;
	}
}
