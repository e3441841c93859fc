package com.fenvoza.contentcore;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * 编辑工作台上的视图，注册在EditorWorkspaceViewService中
 * 
 */
public interface IEditorWorkspaceView extends IExtendItem {
}
