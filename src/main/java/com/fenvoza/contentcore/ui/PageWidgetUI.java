/*
 * Lists, deletes and publishes the current site's page widgets across all registered widget types.
 * getTypes and bindTypeList list visible types, the first filtered by view privilege and the
 * second by add privilege. bindList gathers widgets from each matching type, drops those in
 * catalogs the user may not access, and puts the requested catalog's widgets first. del and
 * publish take IDs of the form type_id, put each bare ID into Request as IDs, run that type's own
 * delete or publish method, and stop at the first call that leaves the response status at 0.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.AbstractWidgetPrivItem;
import com.fenvoza.contentcore.IPageWidget;
import com.fenvoza.contentcore.IPageWidgetType;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.service.PageWidgetService;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.core.method.IMethodLocator;
import com.fenvoza.framework.core.method.MethodLocatorUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.ui.control.DataListAction;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 碎片页管理
 * 
 */
@Alias("PageWidget")
public class PageWidgetUI extends UIFacade
{
	/**
	 * 获取碎片页的类型列表
	 * 
	 * @return
	 */
	@Priv
	public DataTable getTypes()
	{
		// Types that are hidden or lack view privilege add no row.
		DataTable dt = new DataTable();
		dt.insertColumn("ID");
		dt.insertColumn("Name");
		dt.insertColumn("AddURL");
		dt.insertColumn("Icon");
		for (IPageWidgetType type : PageWidgetService.getInstance().getAll())
		{
			if (!type.isVisible() || !type.getPrivItem().hasViewPriv())
			{
				continue;
			}
			dt.insertRow(new Object[] { type.getExtendItemID(), type.getExtendItemName(), type.getAddURL(), type.getIcon() });
		}
		return dt;
	}

	/**
	 * 碎片页类型列表
	 * 
	 * @param la
	 */
	@Priv
	public void bindTypeList(ListAction la)
	{
		DataTable dt = new DataTable();
		dt.insertColumn("ID");
		dt.insertColumn("Name");
		dt.insertColumn("AddURL");
		dt.insertColumn("Icon");
		for (IPageWidgetType type : PageWidgetService.getInstance().getAll())
		{
			// Filters on add privilege rather than view privilege, so only types the user may
			// create are offered.
			if (!type.isVisible() || !type.getPrivItem().hasAddPriv())
			{
				continue;
			}
			dt.insertRow(new Object[] { type.getExtendItemID(), type.getExtendItemName(), type.getAddURL(), type.getIcon() });
		}
		la.bindData(dt);
	}

	/**
	 * 加载Widget的列表，把栏目ID为参数数据的Widget显示在前面
	 * 
	 * @param la
	 */
	@Priv
	public void bindList(DataListAction la)
	{
		String type = $V("WidgetType");
		final long catalogID = $L("CatalogID");
		DataTable dt = new DataTable();
		dt.insertColumns("ID", "CatalogID", "Type", "Alias", "Name", "StatusName", "AddTime", "Icon", "AddURL", "DetailURL", "EditURL", "PreviewURL", "PrivPrefix");
		for (IPageWidgetType pwt : PageWidgetService.getInstance().getAll())
		{
			// An empty WidgetType includes every type, and a non-empty one keeps only the type
			// with that ID.
			if (ObjectUtil.notEmpty(type) && !pwt.getExtendItemID().equals(type))
			{
				continue;
			}
			// Types the user can't view, and hidden types, add no rows.
			AbstractWidgetPrivItem priv = pwt.getPrivItem();
			if (priv != null && !priv.hasViewPriv())
			{
				continue;
			}
			if (!pwt.isVisible())
			{
				continue;
			}
			List<IPageWidget> list = new ArrayList<IPageWidget>();
			// With no IsPublished value, false is passed; otherwise Boolean.valueOf gives true
			// only for "true" in any case, and any other text gives false.
			if (StringUtil.isNull($V("IsPublished")))
			{
				list = pwt.loadWidgets(0L, SiteBL.getCurrentSite(), false);
			}
			else
			{
				list = pwt.loadWidgets(0L, SiteBL.getCurrentSite(), Boolean.valueOf($V("IsPublished")));
			}
			if (list != null && list.size() > 0)
			{
				for (IPageWidget pw : list)
				{
					// Each row carries its type's icon, URLs and privilege prefix, so the page can
					// act on each widget by its type.
					dt.insertRow(new Object[] { pw.getID(), pw.getCatalogID(), pwt.getExtendItemID(), pw.getAlias(), pw.getName(), pw.getStatusName(), pw.getAddTime(), pwt.getIcon(), pwt.getAddURL(), pwt.getDetailEditURL(), pwt.getEditURL(), pwt.getPreviewURL(),
							pwt.getPrivItem().getPrefix() });
				}
			}
		}
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr)
			{
				// Widgets with CatalogID 0 are always kept; any other widget needs the privilege
				// "com.fenvoza.cms.Catalog." plus its catalog ID.
				if (dr.getLong("CatalogID") == 0)
				{
					return true;
				}
				return PrivCheck.check("com.fenvoza.cms.Catalog." + dr.getString("CatalogID"));
			}
		});
		dt.sort(new Comparator<DataRow>() {
			// Rows for the requested catalog sort first; rows on the same side compare equal and
			// keep their relative order only if the sort is stable.
			public int compare(DataRow dr1, DataRow dr2)
			{
				if (dr1.getLong("CatalogID") == catalogID)
				{
					return dr2.getLong("CatalogID") == catalogID ? 0 : -1;
				}
				if (dr2.getLong("CatalogID") == catalogID)
				{
					return 1;
				}
				return 0;
			}

		});
		la.bindData(dt);
	}

	/**
	 * 删除碎片页
	 */
	@Priv(value = "ContentCore.EditWorkSpace.Widget")
	public void del()
	{
		String ids = $V("IDs");
		// Each entry carries its type before the first underscore, e.g. "html_12" gives type
		// "html" and ID "12".
		String[] idArray = ids.split(",");
		for (String id : idArray)
		{
			String type = id.substring(0, id.indexOf("_"));
			id = id.substring(id.indexOf("_") + 1);
			// Overwrites IDs with the single bare ID, so the type's delete method handles one
			// widget per call.
			Request.put("IDs", id);
			String method = PageWidgetService.getInstance().get(type).getDeleteMethod();
			IMethodLocator locator = MethodLocatorUtil.find(method);
			locator.execute();
			// A status of 0 ends the loop, so later IDs are not processed and the deleting
			// method's own response is kept instead of the success message.
			if (Response.getStatus() == 0)
			{
				return;
			}
		}
		success(Lang.get("Common.DeleteSuccess"));
	}

	/**
	 * 发布碎片页
	 */
	@Priv(value = "ContentCore.EditWorkSpace.Widget")
	public void publish()
	{
		String ids = $V("IDs");
		String[] idArray = ids.split(",");
		for (String id : idArray)
		{
			String type = id.substring(0, id.indexOf("_"));
			id = id.substring(id.indexOf("_") + 1);
			// As in del, the type's publish method reads the single bare ID from Request, and a
			// status of 0 stops the remaining IDs.
			Request.put("IDs", id);
			String method = PageWidgetService.getInstance().get(type).getPublishMethod();
			IMethodLocator locator = MethodLocatorUtil.find(method);
			locator.execute();
			if (Response.getStatus() == 0)
			{
				return;
			}
		}
		success(Lang.get("Contentcore.Catalog.PublishSuccess"));
	}
}
