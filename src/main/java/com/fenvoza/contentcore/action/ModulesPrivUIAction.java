/*
 * Includes the module privilege page for the first registered module privilege item, passing on
 * the request's Type and ID.
 */
package com.fenvoza.contentcore.action;

import com.fenvoza.contentcore.IModulePrivItem;
import com.fenvoza.contentcore.service.ModulesPrivService;
import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.action.ZhtmlContext;
import com.fenvoza.framework.extend.action.ZhtmlExtendAction;
import com.fenvoza.framework.utility.LogUtil;

public class ModulesPrivUIAction extends ZhtmlExtendAction {
	public boolean isUsable() {
		return true;
	}

	public void execute(ZhtmlContext context) throws ExtendException {
		String type = context.getRequest().getString("Type");
		String id = context.getRequest().getString("ID");
		// Only the first registered item is used; when none are registered, mpi stays null.
		IModulePrivItem mpi = ModulesPrivService.getInstance().getAll().isEmpty() ? null : ModulesPrivService.getInstance().getAll().get(0);
		if (mpi != null) {
			context.getRequest().put("MType", mpi.getExtendItemID());
			// MType is set both as a request value and in the include query string, followed by
			// Type and ID as read.
			context.include(new StringBuilder("contentcore/modulesPrivExtend.zhtml?MType=").append(mpi.getExtendItemID()).append("&Type=").append(type).append("&ID=").append(id).toString());
		} else {
			// Without any registered item the page includes nothing and only an info message is
			// logged.
			LogUtil.info("没有注册项！");
		}
	}
}
