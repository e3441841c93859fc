/*
 * Registers the Edit, Delete, CommitAudit, Audit and Publish sub-privileges under a
 * subclass-supplied prefix, and checks the current user's privileges with codes built from that
 * prefix. The view check uses the prefix minus its last character, and the edit, publish and
 * delete checks add the action and the item ID.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.User;

/**
 * <p>
 * Title: 碎片管理模块权限体系
 * </p>
 * 
 */
public abstract class AbstractWidgetPrivItem extends AbstractModulePrivItem {
	public static final String Edit = "Edit";
	public static final String Delete = "Delete";
	public static final String CommitAudit = "CommitAudit";
	public static final String Audit = "Audit";
	public static final String Publish = "Publish";

	public AbstractWidgetPrivItem() {
		// getPrefix() runs inside this constructor, before subclass constructors, so it must
		// return its value without relying on fields a subclass sets in its own constructor.
		String prefix = getPrefix();
		addSubPriv(prefix + Edit, "@{Common.Edit}");
		addSubPriv(prefix + Delete, "@{Common.Delete}");
		addSubPriv(prefix + CommitAudit, "@{Imageplayer.SubmmitAudit}");
		addSubPriv(prefix + Audit, "@{Imageplayer.Audit}");
		addSubPriv(prefix + Publish, "@{Contentcore.Publish}");
	}

	/**
	 * Drops the prefix's final character; a prefix such as "Foo." checks "Foo".
	 */
	public boolean hasViewPriv() {
		return User.getPrivilege().hasPriv(getPrefix().substring(0, getPrefix().length() - 1));
	}

	public boolean hasAddPriv() {
		return User.getPrivilege().hasPriv(getPrefix() + "Add");
	}

	/**
	 * The code checked is prefix + action + "." + id, for example "Foo.Edit.42"; catalogID plays
	 * no part in it.
	 */
	public boolean hasEditPriv(long catalogID, long id) {
		return User.getPrivilege().hasPriv(getPrefix() + Edit + "." + id);
	}

	public boolean hasPublishPriv(long catalogID, long id) {
		return User.getPrivilege().hasPriv(getPrefix() + Publish + "." + id);
	}

	public boolean hasDeletePriv(long catalogID, long id) {
		return User.getPrivilege().hasPriv(getPrefix() + Delete + "." + id);
	}
}
