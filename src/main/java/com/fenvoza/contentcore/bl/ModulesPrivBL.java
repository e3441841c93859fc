/*
 * Grants a module's privilege entries for one item ID to the current user and to each of that
 * user's branches up the tree, merging with privileges already stored. Nothing changes when an
 * argument is empty, the module has no privilege item, or the current user is the configured
 * admin. Writes go through the caller's transaction.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.IModulePrivItem;
import com.fenvoza.contentcore.service.ModulesPrivService;
import com.fenvoza.framework.User;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.util.PlatformCache;
import com.fenvoza.schema.ZDBranch;
import com.fenvoza.schema.ZDPrivilege;

import java.util.Date;

public class ModulesPrivBL {
	/**
	 * userName is only checked for being non-empty; the privileges are granted to
	 * User.getUserName().
	 */
	public static void setPriv(String moduleID, String id, String userName, Transaction trans) {
		if ((StringUtil.isNull(userName)) || (ObjectUtil.empty(id)) || (ObjectUtil.empty(moduleID))) {
			return;
		}
		IModulePrivItem mpi = ModulesPrivService.getInstance().get(moduleID);

		if (ObjectUtil.empty(mpi)) {
			return;
		}

		if (!(AdminUserName.getValue().equals(User.getUserName()))) {
			DAOSet<ZDPrivilege> set = new DAOSet<ZDPrivilege>();

			ZDPrivilege udao = PrivBL.getDAO("U", User.getUserName());
			set.add(udao);
			ZDBranch branch = PlatformCache.getBranch(User.getBranchInnerCode());

			// Climbs the branch chain through parent codes and stops at tree level 1, so the
			// top-level branch gets no entry.
			while ((branch != null) && (branch.getTreeLevel() != 1L)) {
				ZDPrivilege bdao = PrivBL.getDAO("B", branch.getBranchInnerCode());
				set.add(bdao);
				branch = PlatformCache.getBranch(branch.getParentInnerCode());
			}

			for (ZDPrivilege dao : set) {
				Privilege p = new Privilege();
				// Each sub-privilege key gets "key.id", and the module prefix is joined directly
				// to the id; all are put with type 1.
				for (String item : mpi.getSubPrivMap().keySet()) {
					p.put(1, new StringBuilder().append(item).append(".").append(id).toString());
				}
				p.put(1, new StringBuilder().append(mpi.getPrefix()).append(id).toString());
				// fill() loads any stored row; if one exists, its privileges are merged in and the
				// row is updated, otherwise it is inserted.
				if (dao.fill()) {
					Privilege existingPrivilege = new Privilege();
					existingPrivilege.parse(dao.getPrivs());
					p.union(existingPrivilege);
					dao.setModifyTime(new Date());
					dao.setModifyUser(User.getUserName());
					trans.update(dao);
				} else {
					trans.insert(dao);
					dao.setAddTime(new Date());
					dao.setAddUser(User.getUserName());
				}
				dao.setPrivs(p.toString());
			}
		}
	}
}
