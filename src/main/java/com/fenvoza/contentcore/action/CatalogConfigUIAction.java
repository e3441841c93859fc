/*
 * Extension action that includes contentcore/catalogConfigExtend.zhtml into the page and reports
 * itself usable in every case.
 */
package com.fenvoza.contentcore.action;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.action.ZhtmlContext;
import com.fenvoza.framework.extend.action.ZhtmlExtendAction;

public class CatalogConfigUIAction extends ZhtmlExtendAction {
	public void execute(ZhtmlContext context) throws ExtendException {
		context.include("contentcore/catalogConfigExtend.zhtml");
	}

	@Override
	public boolean isUsable() {
		return true;
	}
}
