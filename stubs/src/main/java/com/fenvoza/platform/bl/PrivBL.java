/* Stand-in for the host platform: platform privileges (PrivBL). */
package com.fenvoza.platform.bl;

import com.fenvoza.framework.RequestData;
import com.fenvoza.framework.ResponseData;
import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.util.PlatformCache;
import com.fenvoza.schema.ZDBranch;
import com.fenvoza.schema.ZDPrivilege;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Owners' privileges, kept in ZDPrivilege by OwnerType ("U" user, "R" role, "B" branch) and Owner (user name, role
 * code, branch inner code). A user holds what its own row, its roles and its branch and the branches above it grant.
 * The privileges an owner may be given (its branch range) are those of the branch above it: the parent branch for a
 * branch, the own branch for a user or role; the root branch (tree level 1) and the admin user have no limit.
 */
public class PrivBL {
	/** The privilege row of the owner, not read yet (fill() tells whether it exists). */
	public static ZDPrivilege getDAO(String ownerType, String owner) {
		ZDPrivilege dao = new ZDPrivilege();
		dao.setOwnerType(ownerType);
		dao.setOwner(owner);
		return dao;
	}

	/** The privileges of the owner's own row (empty when there is none). */
	public static Privilege getPrivilege(String ownerType, String owner) {
		Privilege priv = new Privilege();
		ZDPrivilege dao = getDAO(ownerType, owner);
		if (owner != null && dao.fill()) {
			priv.parse(dao.getPrivs());
		}
		return priv;
	}

	public static Privilege getRolePriv(String roleCode) {
		return getPrivilege("R", roleCode);
	}

	/** Everything the user holds: its own row, its roles' rows and its branches' rows. */
	public static Privilege getUserPriv(String userName) {
		Privilege priv = getPrivilege("U", userName);
		for (String roleCode : PlatformCache.getUserRole(userName).split(",")) {
			if (!roleCode.isEmpty()) {
				priv.union(getRolePriv(roleCode));
			}
		}
		String branch = getOwnerBranch("U", userName);
		if (branch != null) {
			priv.union(getBranchPriv(branch));
		}
		return priv;
	}

	/** The privileges in effect for the owner: for a user all of getUserPriv, for a branch with those above it. */
	public static Privilege getCurrentPrivilege(String ownerType, String owner) {
		if ("U".equals(ownerType)) {
			return getUserPriv(owner);
		}
		if ("B".equals(ownerType)) {
			return getBranchPriv(owner);
		}
		return getPrivilege(ownerType, owner);
	}

	/** Whether the owner holds every privilege: the admin user and the root branch. */
	public static boolean getFullPrivFlag(String ownerType, String owner) {
		if ("U".equals(ownerType)) {
			return AdminUserName.getValue().equals(owner);
		}
		if ("B".equals(ownerType)) {
			ZDBranch branch = PlatformCache.getBranch(owner);
			return branch != null && branch.getTreeLevel() == 1;
		}
		return false;
	}

	/** The privileges of the owner's branch range (empty when the owner has no range branch). */
	public static Privilege getBranchPrivilegeRange(String ownerType, String owner) {
		ZDBranch range = PlatformCache.getBranch(getRangeBranch(ownerType, owner));
		return range == null ? new Privilege() : getBranchPriv(range.getBranchInnerCode());
	}

	/** Whether the owner may be given the privilege. */
	public static boolean isInBranchPrivRange(String ownerType, String owner, String privID) {
		if (getFullPrivFlag(ownerType, owner)) {
			return true;
		}
		ZDBranch range = PlatformCache.getBranch(getRangeBranch(ownerType, owner));
		return range != null && (range.getTreeLevel() == 1 || getBranchPriv(range.getBranchInnerCode()).hasPriv(privID));
	}

	/**
	 * Applies the changes (privilege code -> "1" grant, else take away) to the owner's row and queues its insert or
	 * update into the transaction; the row is added to the set.
	 */
	public static void setPriv(DAOSet<ZDPrivilege> set, String owner, String ownerType, Transaction tran,
			Mapx<String, String> changes) {
		ZDPrivilege dao = getDAO(ownerType, owner);
		boolean exists = dao.fill();
		Privilege priv = new Privilege();
		if (exists) {
			priv.parse(dao.getPrivs());
		}
		for (Map.Entry<String, String> e : changes.entrySet()) {
			priv.put("1".equals(e.getValue()) ? 1 : 0, e.getKey());
		}
		dao.setPrivs(priv.toString());
		if (exists) {
			dao.setModifyTime(new Date());
			dao.setModifyUser(User.getUserName());
			tran.update(dao);
		} else {
			dao.setAddTime(new Date());
			dao.setAddUser(User.getUserName());
			tran.insert(dao);
		}
		set.add(dao);
	}

	/**
	 * Saves the privileges of a privilege page: owner type "Type", owner "ID" and "Data", a map of privilege code ->
	 * 1 (grant) or 0 (take away). Sets the response's status and message.
	 */
	public static void save(RequestData request, ResponseData response) {
		String ownerType = request.getString("Type");
		String owner = request.getString("ID");
		Object data = request.get("Data");
		if (owner == null || owner.isEmpty() || !(data instanceof Map)) {
			response.setStatusAndMessage(0, Lang.get("Common.SaveFailed"));
			return;
		}
		Mapx<String, String> changes = new Mapx<>();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
			changes.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
		Transaction tran = new Transaction();
		setPriv(new DAOSet<>(), owner, ownerType, tran, changes);
		if (tran.commit()) {
			response.setStatusAndMessage(1, Lang.get("Common.SaveSuccess"));
		} else {
			response.setStatusAndMessage(0, Lang.get("Common.SaveFailed") + tran.getExceptionMessage());
		}
	}

	/** The rows of the branch and of every branch whose inner code is a prefix of it (the branches above it). */
	private static Privilege getBranchPriv(String branchInnerCode) {
		Privilege priv = new Privilege();
		if (branchInnerCode == null || branchInnerCode.isEmpty()) {
			return priv;
		}
		List<Object> params = new ArrayList<>();
		params.add("B");
		for (int i = 1; i <= branchInnerCode.length(); i++) {
			params.add(branchInnerCode.substring(0, i));
		}
		String marks = String.join(",", Collections.nCopies(params.size() - 1, "?"));
		DataTable dt = new Q("select Privs from ZDPrivilege where OwnerType=? and Owner in (" + marks + ")",
				params.toArray()).executeDataTable();
		for (int i = 0; i < dt.getRowCount(); i++) {
			priv.parse(dt.getString(i, "Privs"));
		}
		return priv;
	}

	/** The branch of a user or role row, or the branch itself for a branch owner. */
	private static String getOwnerBranch(String ownerType, String owner) {
		if ("U".equals(ownerType)) {
			return new Q("select BranchInnerCode from ZDUser where UserName=?", owner).executeString();
		}
		if ("R".equals(ownerType)) {
			return new Q("select BranchInnerCode from ZDRole where RoleCode=?", owner).executeString();
		}
		return owner;
	}

	/** The branch whose privileges bound the owner's: the parent branch of a branch, the branch of a user or role. */
	private static String getRangeBranch(String ownerType, String owner) {
		if ("B".equals(ownerType)) {
			ZDBranch branch = PlatformCache.getBranch(owner);
			return branch == null ? null : branch.getParentInnerCode();
		}
		return getOwnerBranch(ownerType, owner);
	}
}
