/*
 * Gives access to the extension service holding IEditorWorkspaceView items, returned by
 * getInstance through findInstance for this class.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.IEditorWorkspaceView;
import com.fenvoza.framework.extend.AbstractExtendService;

public class EditorWorkspaceViewService extends AbstractExtendService<IEditorWorkspaceView> {
	public static EditorWorkspaceViewService getInstance() {
		return findInstance(EditorWorkspaceViewService.class);
	}
}
