/*
 * Names the actions recorded in the content log, each a string key with a localisation label, and
 * rewrites the ActionName column of a log table from raw action keys to those labels.
 * getLogActionName repeats the constructor's label strings as an if chain, so a new action must be
 * added in both places for decode to show its label. decode edits rows in place and expects the
 * table to already have an ActionName column.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.platform.FixedCodeType;

/**
 * 内容日志操作方法
 */
public class ContentLogType extends FixedCodeType {
	public static final String ID = "ContentLogType";
	public static final String ADD = "add";
	public static final String EDIT = "edit";
	public static final String DEL = "del";
	public static final String TOPUBLISH = "topublish";
	public static final String PUBLISH = "publish";
	public static final String COPY = "copy";
	public static final String MOVE = "move";
	public static final String NOTE = "note";
	public static final String TOP = "top";
	public static final String NOTTOP = "nottop";
	/**
	 * Unlike the other keys this one is upper case, and matching in getLogActionName is
	 * case-sensitive, so "workflow" is returned unchanged.
	 */
	public static final String WORKFLOW = "WORKFLOW";
	public static final String CONTRIBUTE = "contribute";
	public static final String SETRECOMMEND = "recommend";
	public static final String CANCELRECOMMEND = "cancelrecommend";
	public static final String SETHOT = "sethot";
	public static final String CANCELHOT = "cancelhot";
	public static final String CLEAN = "clean";
	public static final String RESTORE = "restore";
	public static final String ARCHIVE = "archive";
	public static final String OFFLINE = "offline";
	public static final String CONTENTRESTORE = "contentrestore";
	
	public ContentLogType() {
		super(ID, "@{Contentcore.ContentLogOperationMode}", false, false);
		// The labels for ADD, DEL and NOTTOP come from the Common and Search groups rather than
		// Contentcore.
		addFixedItem(ADD, "@{Common.New}", null);
		addFixedItem(EDIT, "@{Contentcore.Edit}", null);
		addFixedItem(DEL, "@{Common.Delete}", null);
		addFixedItem(TOPUBLISH, "@{Contentcore.WaitToPublish}", null);
		addFixedItem(PUBLISH, "@{Contentcore.Publish}", null);
		addFixedItem(COPY, "@{Contentcore.Copy}", null);
		addFixedItem(MOVE, "@{Contentcore.Catalog.Move}", null);
		addFixedItem(NOTE, "@{Contentcore.Endorse}", null);
		addFixedItem(TOP, "@{Contentcore.SetTop}", null);
		addFixedItem(NOTTOP, "@{Search.CancelTop}", null);
		addFixedItem(WORKFLOW, "@{Contentcore.WorkFlow}", null);
		addFixedItem(CONTRIBUTE, "@{Contentcore.Contribute}", null);
		addFixedItem(SETRECOMMEND, "@{Contentcore.SetRecommend}", null);
		addFixedItem(CANCELRECOMMEND, "@{Contentcore.CancelRecommend}", null);
		addFixedItem(SETHOT, "@{Contentcore.SetHot}", null);
		addFixedItem(CANCELHOT, "@{Contentcore.CancelHot}", null);
		addFixedItem(CLEAN, "@{Contentcore.Clean}", null);
		addFixedItem(RESTORE, "@{Contentcore.Restore}", null);
		addFixedItem(ARCHIVE, "@{Contentcore.Archive}", null);
		addFixedItem(OFFLINE, "@{Contentcore.Offline}", null);
		addFixedItem(CONTENTRESTORE, "@{Contentcore.ContentRestore}", null);
	}
	
	/**
	 * Compares the action against each key in turn with equals and returns the first matching
	 * label; the order of the tests does not matter because the keys are distinct. Any unknown
	 * value, including null, is returned as given, so decode leaves unrecognized actions visible
	 * instead of blanking them. For example, "sethot" gives "@{Contentcore.SetHot}", while
	 * "SETHOT" comes back unchanged.
	 */
	public static String getLogActionName(String action) {
		if (ContentLogType.ADD.equals(action)) return "@{Common.New}";
		else if (ContentLogType.EDIT.equals(action)) return "@{Contentcore.Edit}";
		else if (ContentLogType.DEL.equals(action)) return "@{Common.Delete}";
		else if (ContentLogType.PUBLISH.equals(action)) return "@{Contentcore.Publish}";
		else if (ContentLogType.TOPUBLISH.equals(action)) return "@{Contentcore.WaitToPublish}";
		else if (ContentLogType.COPY.equals(action)) return "@{Contentcore.Copy}";
		else if (ContentLogType.MOVE.equals(action)) return "@{Contentcore.Catalog.Move}";
		else if (ContentLogType.NOTE.equals(action)) return "@{Contentcore.Endorse}";
		else if (ContentLogType.TOP.equals(action)) return "@{Contentcore.SetTop}";
		else if (ContentLogType.NOTTOP.equals(action)) return "@{Search.CancelTop}";
		else if (ContentLogType.WORKFLOW.equals(action)) return "@{Contentcore.WorkFlow}";
		else if (ContentLogType.CONTRIBUTE.equals(action)) return "@{Contentcore.Contribute}";
		else if (ContentLogType.SETRECOMMEND.equals(action)) return "@{Contentcore.SetRecommend}";
		else if (ContentLogType.CANCELRECOMMEND.equals(action)) return "@{Contentcore.CancelRecommend}";
		else if (ContentLogType.SETHOT.equals(action)) return "@{Contentcore.SetHot}";
		else if (ContentLogType.CANCELHOT.equals(action)) return "@{Contentcore.CancelHot}";
		else if (ContentLogType.CLEAN.equals(action)) return "@{Contentcore.Clean}";
		else if (ContentLogType.RESTORE.equals(action)) return "@{Contentcore.Restore}";
		else if (ContentLogType.ARCHIVE.equals(action)) return "@{Contentcore.Archive}";
		else if (ContentLogType.OFFLINE.equals(action)) return "@{Contentcore.Offline}";
		else if (ContentLogType.CONTENTRESTORE.equals(action)) return "@{Contentcore.ContentRestore}";
		else return action;
	}
	
	/**
	 * Running decode again leaves the labels as they are, because a label such as
	 * "@{Contentcore.Edit}" matches no key and passes through unchanged.
	 */
	public static void decode(DataTable dt) {
		for (DataRow dr : dt) {
			dr.set("ActionName", getLogActionName(dr.getString("ActionName")));
		}
	}
}
