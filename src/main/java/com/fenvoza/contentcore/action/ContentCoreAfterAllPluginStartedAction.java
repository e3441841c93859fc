/*
 * Once all plugins have started, registers each editor workspace view as a privilege item keyed
 * "ContentCore.EditWorkSpace." plus the view's ID and labelled with its name.
 */
package com.fenvoza.contentcore.action;

import com.fenvoza.contentcore.IEditorWorkspaceView;
import com.fenvoza.contentcore.privilege.EditorWorkspacePriv;
import com.fenvoza.contentcore.service.EditorWorkspaceViewService;
import com.fenvoza.framework.extend.action.AfterAllPluginStartedAction;

public class ContentCoreAfterAllPluginStartedAction extends AfterAllPluginStartedAction {
	@Override
	public void execute() {
		for (IEditorWorkspaceView item : EditorWorkspaceViewService.getInstance().getAll()) {
			EditorWorkspacePriv.getInstance().addItem("ContentCore.EditWorkSpace." + item.getExtendItemID(), item.getExtendItemName());
		}
	}

	@Override
	public boolean isUsable() {
		return true;
	}
}
