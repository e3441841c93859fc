/*
 * Serves a site's link-check pages: it shows one stored check result, lists results page by page
 * with optional filters, offers the check options and starts a new check. The detail and list
 * paths both turn stored platform IDs, catalog inner codes and error-type codes into display names
 * through the two private lookups. check builds a LinkChecker for the current site, runs it inside
 * a LongTimeTask and returns the task ID to the page. Each public method needs edit privilege on
 * the site given by the SiteID request value.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.bl.LinkChecker;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.platform.util.PlatformUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCLinkCheckLog;

/**
 * 链接检查
 */
@Alias("LinkCheck")
public class LinkCheckUI extends UIFacade
{
	/**
	 * 页面初始化，加载详细
	 */
	@Priv(value = "com.fenvoza.cms.Site.Edit.${SiteID}")
	public void initDetail()
	{
		long id = $L("ID");
		ZCLinkCheckLog log = new ZCLinkCheckLog();
		log.setID(id);
		// Stops with an empty response when no log row of the site checked above matches the ID, so
		// the name fields below are never filled for a missing record or another site's record.
		if (!log.fill() || log.getSiteID() != $L("SiteID"))
		{
			return;
		}
		// Copies every column of the log row into the response, then adds the three display names
		// beside them.
		Response.putAll(log.toMapx());
		$S("PlatformName", getPlatformName(log.getPlatformID()));
		$S("CatalogName", getCatalogName(log.getCatalogInnerCode()));
		// The stored type code is shown through the LinkCheckErrorType code table, the same table
		// bindLogData uses to decode its Type column.
		$S("TypeName", PlatformUtil.getCodeMap("LinkCheckErrorType").get(log.getType()));
	}

	/**
	 * Falls back to the raw platform ID when no registered publish platform matches it, so the
	 * page still shows a value.
	 */
	private String getPlatformName(String platformID)
	{
		IPublishPlatform pt = PublishPlatformService.getInstance().get(platformID);
		return pt == null ? platformID : pt.getExtendItemName();
	}

	/**
	 * A null code gives an empty name, and a code whose catalog can't be found is shown as the
	 * code itself.
	 */
	private String getCatalogName(String innerCode)
	{
		if (innerCode == null)
		{
			return "";
		}
		if (ObjectUtil.notEmpty(innerCode))
		{
			ZCCatalog catalog = CatalogUtil.getDAOByInnerCode(innerCode);
			if (catalog != null)
			{
				return catalog.getName();
			}
		}
		return innerCode;
	}

	/**
	 * 绑定检查结果表
	 * 
	 * @param dga
	 */
	@Priv(value = "com.fenvoza.cms.Site.Edit.${SiteID}")
	public void bindLogData(DataGridAction dga)
	{
		// Results are always limited to the requested site, and each non-empty filter adds one AND
		// condition.
		Q q = new Q().select("*").from("ZCLinkCheckLog").where("SiteID", $L("SiteID"));
		if (ObjectUtil.notEmpty($V("PlatformID")))
		{
			q.and().eq("PlatformID", $V("PlatformID"));
		}
		if (ObjectUtil.notEmpty($V("Type")))
		{
			q.and().eq("Type", $V("Type"));
		}
		if (ObjectUtil.notEmpty($V("CatalogID")))
		{
			// likeRight keeps every log whose catalog inner code starts with the chosen catalog's
			// inner code.
			String catalogInnerCode = CatalogUtil.getDAO($L("CatalogID")).getInnerCode();
			q.and().likeRight("CatalogInnerCode", catalogInnerCode);
		}
		// Only this page's rows are fetched, so names are looked up for at most one page of rows.
		DataTable dt = q.executePagedDataTable(dga.getPageSize(), dga.getPageIndex());
		dt.insertColumns("PlatformName", "CatalogName");
		for (DataRow dr : dt)
		{
			dr.set("PlatformName", getPlatformName(dr.getString("PlatformID")));
			dr.set("CatalogName", getCatalogName(dr.getString("CatalogInnerCode")));
		}
		dt.decodeColumn("Type", PlatformUtil.getCodeMap("LinkCheckErrorType"));
		// Takes the query rather than the fetched page, so the grid's total can cover all matching
		// rows.
		dga.setTotal(q);
		dga.bindData(dt);
	}

	/**
	 * 检查选项
	 * 
	 * @return
	 */
	@Priv(value = "com.fenvoza.cms.Site.Edit.${SiteID}")
	public DataTable getOptions()
	{
		// The single option key "Outer" is what check() looks for in the Flags array, and its
		// label is an i18n placeholder.
		Mapx<String, String> map = new Mapx<String, String>();
		map.put("Outer", "@{Contentcore.LinkCheck.CheckOuterFlag}");
		return map.toDataTable();
	}

	/**
	 * 执行检查
	 */
	@Priv(value = "com.fenvoza.cms.Site.Edit.${SiteID}")
	public void check()
	{
		JSONArray flags = $A("Flags");
		final LinkChecker checker = new LinkChecker(SiteBL.getCurrentSite());
		// Ticking the option "Outer" turns the check of outer links on.
		checker.setOuterFlag(flags.contains("Outer"));
		final long catalogID = $L("CatalogID");
		// A CatalogID of 0 or below sets no catalog code on the checker.
		if (catalogID > 0)
		{
			checker.setCatalogInnerCode(CatalogUtil.getInnerCode(catalogID));
		}
		LongTimeTask task = new LongTimeTask() {
			@Override
			public void execute()
			{
				// The task is handed to the checker inside execute, so the checker works against
				// the running task object.
				checker.setTask(this);
				checker.check();
			}
		};
		task.start();
		$S("TaskID", task.getTaskID());
	}
}
