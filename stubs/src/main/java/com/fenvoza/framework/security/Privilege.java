/* Stand-in for the host platform: framework security (Privilege). */
package com.fenvoza.framework.security;

import java.util.TreeSet;

/**
 * A set of privilege codes, e.g. "ContentCore.Catalog.Add" or, scoped to a site or catalog, "com.fenvoza.cms.Site.12"
 * and "com.fenvoza.cms.Catalog.Edit.34". toString() gives the comma separated text kept in ZDPrivilege.Privs, which
 * parse(..) reads back.
 */
public class Privilege {
	private final TreeSet<String> codes = new TreeSet<>();

	public boolean hasPriv(String code) {
		return code != null && codes.contains(code);
	}

	public boolean containsKey(String code) {
		return hasPriv(code);
	}

	/** "1" when the code is granted, else null. */
	public String getString(String code) {
		return hasPriv(code) ? "1" : null;
	}

	public void add(String code) {
		codes.add(code);
	}

	/** Grants the code when type is 1, takes it away when type is 0. */
	public void put(int type, String code) {
		if (type == 0) {
			codes.remove(code);
		} else {
			codes.add(code);
		}
	}

	/** Adds every code of the other privilege. */
	public void union(Privilege other) {
		codes.addAll(other.codes);
	}

	/** Adds the codes of a text made by toString(). */
	public void parse(String privs) {
		if (privs == null) {
			return;
		}
		for (String code : privs.split(",")) {
			if (!code.trim().isEmpty()) {
				codes.add(code.trim());
			}
		}
	}

	@Override
	public String toString() {
		return String.join(",", codes);
	}
}
