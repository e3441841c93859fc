package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.IEditorWorkspaceView;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.privilege.EditorWorkspacePriv;
import com.fenvoza.contentcore.service.EditorWorkspaceViewService;
import com.fenvoza.contentcore.util.CatalogTree;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.ui.control.TreeAction;
import com.fenvoza.schema.ZCSite;

import java.util.List;

/**
 * 编辑工作区树：当前站点中用户有权限的栏目，加载首层时在栏目之前列出用户有权限的工作区视图
 */
public class EditorWorkspaceUI extends UIFacade {
	/**
	 * Prefix of the tree IDs of workspace views, which keeps them apart from catalog IDs.
	 */
	public static final String ViewPrefix = "View_";

	/**
	 * Loads the catalogs below ParentID (the site's top levels when 0), filtered by ContentType
	 * when given. A view row has ID "View_&lt;view ID&gt;", Type "View" and ParentID 0; it is shown
	 * when the user holds "ContentCore.EditWorkSpace.&lt;view ID&gt;".
	 */
	public void bindTree(TreeAction ta) {
		long siteID = SiteBL.getCurrentSite();
		// A ParentID of 0 means the first level is being loaded.
		long parentID = $L("ParentID");
		CatalogTree ct = new CatalogTree();
		ct.setSiteID(siteID);
		ct.setParentID(parentID);
		ct.setContentType(ta.getParam("ContentType"));
		DataTable dt = ct.loadTreeTable(false);
		// Views are listed only at the first level, ahead of the catalogs.
		if (parentID == 0) {
			List<IEditorWorkspaceView> views = EditorWorkspaceViewService.getInstance().getAll();
			// Walking the views backwards while inserting each at row 0 leaves them in service
			// order above the catalogs.
			for (int i = views.size() - 1; i >= 0; i--) {
				IEditorWorkspaceView view = views.get(i);
				if (!PrivCheck.check(EditorWorkspacePriv.MenuID + "." + view.getExtendItemID())) {
					continue;
				}
				// The row is sized to the table's columns. Columns not set below stay null.
				DataRow dr = new DataRow(dt, new Object[dt.getColumnCount()]);
				dr.set("ID", ViewPrefix + view.getExtendItemID());
				dr.set("ParentID", 0);
				dr.set("Name", LangUtil.get(view.getExtendItemName()));
				dr.set("Type", "View");
				dt.insertRow(dr, 0);
			}
		}
		ZCSite site = SiteUtil.getDAO(siteID);
		// The root text is empty when the site does not exist.
		ta.setRootText(site == null ? "" : site.getName());
		ta.bindData(dt);
	}
}
