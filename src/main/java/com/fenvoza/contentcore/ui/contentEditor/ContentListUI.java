package com.fenvoza.contentcore.ui.contentEditor;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.bl.ContentBL;
import com.fenvoza.contentcore.bl.ContentLogBL;
import com.fenvoza.contentcore.bl.PublishBL;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.code.ContentAttribute;
import com.fenvoza.contentcore.code.ContentCopyType;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.item.ContentIndexType;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.contentcore.util.ZImageUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.i18n.LangMapping;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.ui.IPageEnableAction;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.ui.control.DataListAction;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.HtmlUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.service.EventTypeService;
import com.fenvoza.platform.util.CodeCache;
import com.fenvoza.platform.util.OrderUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZDCode;
import com.fenvoza.search.index.SingleIndexer;
import com.fenvoza.search.service.SearchService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Alias("ContentList")
public class ContentListUI extends UIFacade {

	@Priv
	public void init() {
		// Loads the catalog named by CatalogID into the response so the page can show its fields;
		// a zero ID or an unknown catalog leaves the response untouched.
		long catalogID = $L("CatalogID");
		if (catalogID != 0) {
			ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
			if (catalog != null) {
				Response.putAll(catalog.toMapx());
				// ConfigProps is sent with each newline replaced by the __FENVOZA__ marker, so any
				// line breaks reach the page as that marker rather than as raw newlines.
				String configProps = StringUtil.replaceEx(catalog.getConfigProps(), "\n", "__FENVOZA__");
				$S("ConfigProps", configProps);
				// QuickEditorURL comes from the content type registered for the catalog's
				// ContentType value, the same lookup getListData uses for its editor columns.
				IContentType ct = ContentTypeService.getContentType(catalog.getContentType());
				$S("QuickEditorURL", ct.getQuickEditURL());
			}

		}

	}

	private DataTable getListData(IPageEnableAction action) {
		// Default list query: it selects only the columns the list rows use and ends in an
		// always-true where clause, so the overload below can append each condition as " and ...".
		Q qb = new Q("select a.ID,a.CatalogID,a.CopyType,a.CopyID,a.OrderFlag,a.LinkFlag,a.TopFlag,a.Title,a.LogoFile,a.Author,a.TitleStyle,a.PublishDate,a.Status,a.attribute,a.AddUser,a.ConfigProps"
				+ " from ZCContent a where 1=1");
		return getListData(action, qb);
	}

	/**
	 * Appends filters, ordering and paging to qb, then decorates the fetched rows with flag icons,
	 * logo paths and editor URLs. Callers must pass a Q that already ends in a where clause,
	 * because every condition is appended as " and ...". Without a CatalogID it returns an empty
	 * table and does not touch qb or the paging total.
	 */
	public DataTable getListData(IPageEnableAction action, Q qb) {
		long catalogID = $L("CatalogID");
		if (catalogID == 0) {
			return new DataTable();
		}
		long contentID = $L("ContentID");
		qb.append(" and a.CatalogID=?", catalogID);
		if (contentID != 0) {// 单个ID的查询直接跳过下面的条件，以便快速拿到结果
			// With a ContentID there is no status filter and no order by, so even a Temporary
			// content is returned for that ID.
			qb.append(" and a.ID=?", contentID);
		} else {
			if (StringUtil.isNotEmpty($V("Keyword"))) {
				// The keyword is matched anywhere in the title; for example Keyword "news" becomes
				// the parameter "%news%".
				qb.append(" and a.Title like ?", "%" + $V("Keyword") + "%");
			}
			// Type selects one status tab. An empty or unknown Type falls back to hiding Temporary
			// contents, which is also the filter the CONTRIBUTE tab adds on top of its
			// ContributeFlag check.
			String type = $V("Type");
			if (StringUtil.isNotEmpty(type)) {
				if ("ADD".equals(type)) { // 我的稿件
					// Filters on the current user's name only; no status condition is added in
					// this branch.
					qb.append(" and a.AddUser = ?", User.getUserName());
				} else if ("WORKFLOW".equals(type)) { // 送审中
					qb.append(" and a.Status = ?", ContentStatus.WORKFLOW);
				} else if ("TOPUBLISH".equals(type)) { // 已审核
					qb.append(" and a.Status = ?", ContentStatus.TOPUBLISH);
				} else if ("PUBLISHED".equals(type)) { // 已发布
					qb.append(" and a.Status = ?", ContentStatus.PUBLISHED);
				} else if ("OFFLINE".equals(type)) { // 已停用
					qb.append(" and a.Status = ?", ContentStatus.OFFLINE);
				} else if ("ARCHIVE".equals(type)) { // 已归档
					qb.append(" and a.Status = ?", ContentStatus.ARCHIVE);
				} else if ("EDITING".equals(type)) { // 编辑中
					qb.append(" and a.Status = ?", ContentStatus.EDITING);
				} else if ("DRAFT".equals(type)) { // 草稿
					qb.append(" and a.Status = ?", ContentStatus.DRAFT);
				} else if ("CONTRIBUTE".equals(type)) {// 投稿
					qb.append(" and a.ContributeFlag=?", "Y");
					qb.append(" and a.Status<>?", ContentStatus.Temporary);
				} else {
					qb.append(" and a.Status<>?", ContentStatus.Temporary);
				}
			} else {
				qb.append(" and a.Status<>?", ContentStatus.Temporary);
			}
			// OrderType picks the sort. Each non-default order ends with OrderFlag desc as a
			// tie-breaker, and an unrecognised value appends no order by at all.
			String orderType = $V("OrderType");
			if (ObjectUtil.empty(orderType) || "Default".equals(orderType)) {
				qb.append(" order by a.OrderFlag desc");
			} else if ("Title".equals(orderType)) {
				qb.append(" order by a.Title asc, a.OrderFlag desc");
			} else if ("Author".equals(orderType)) {
				qb.append(" order by a.Author asc, a.OrderFlag desc");
			} else if ("PublishDate".equals(orderType)) {
				qb.append(" order by a.PublishDate desc, a.OrderFlag desc");
			} else if ("AddTime".equals(orderType)) {
				qb.append(" order by a.AddTime desc, a.OrderFlag desc");
			}
		}

		// setTotal is given the whole filtered query before fetch applies the page size and index,
		// so the total reflects all matching rows, not just this page.
		action.setTotal(qb);
		DataTable dt = qb.fetch(action.getPageSize(), action.getPageIndex());
		// An empty page is returned as is, without the Flags, LogoThumb, EditorURL, QuickEditURL
		// and Prefix columns added below.
		if (dt == null || dt.getRowCount() == 0) {
			return dt;
		}
		// Copy targets for all rows on this page are fetched in one call, keyed first by content
		// ID and then by copy type, and used below to list the catalogs each row was copied into.
		Mapx<Long, Mapx<Integer, List<String>>> copyCatalogNames = ContentBL.getCopyToCatalogNames($L("SiteID"), dt);
		dt.insertColumn("Flags");
		dt.insertColumn("LogoThumb");
		// Each attribute row becomes one img tag; HtmlUtil.replaceWithDataTable fills ${Icon},
		// ${Name} and ${onblur} per row, and the onblur value is bound to onmouseover.
		String format = "<img src='" + Config.getContextPath() + "${Icon}' title='${Name}' onmouseover='${onblur}' />";
		for (DataRow dr : dt) {
			long id = dr.getLong("ID");
			int copyType = dr.getInt("CopyType"); // 0原创,1-复制,2-引用,3-镜像
			// 如果是引用或镜像,取副本数据
			if (copyType > ContentCopyType.Independency) {
				// The row's fields are overwritten with the data ContentBL.dealCopyDAO resolves
				// for the copy. dr.fill can replace ID as well, which is why ID is restored on the
				// next line.
				ZCContent c = new ZCContent();
				c.setValue(dr);
				dr.fill(ContentBL.dealCopyDAO(c).toMapx());
			}
			dr.set("ID", id); // 列表的ID保持为本行原有的ID
			String attrs = dr.getString("Attribute");
			DataTable attributes = ContentAttribute.toDataTable(attrs);
			// Each attribute row gets a blank onblur, so rows without a handler still fill the
			// ${onblur} placeholder. Rows inserted below supply four values in the same column
			// order: code, label, icon path, handler.
			attributes.insertColumn("onblur", " ");
			// A positive TopFlag marks a pinned row, which gets the up-arrow icon labelled SetTop.
			if (dr.getLong("TopFlag") > 0) {
				attributes.insertRow(new Object[] { "Top", Lang.get("Contentcore.SetTop"), "icons/extra/bullet_up.gif", " " });
			}
			// CKECommentFlag is read from the row's own ConfigProps text; for mapped and linked
			// rows this is the copied data filled in above.
			String CKECommentFlag = PropertyUtil.getValue(dr.getString("ConfigProps"), "CKECommentFlag");
			if (YesOrNo.isYes(CKECommentFlag)) {
				attributes.insertRow(new Object[] { "CKEComment", Lang.get("Contentcore.Endorse"), "icons/extra/bullet_notation.gif", " " });
			}
			long copyID = dr.getLong("CopyID"); // 对于镜像/引用内容,取原始ID获取其来源栏目
			if (copyType > 0) { // 是个镜像/关联内容，找到其来源栏目
				// For example, copyID 42 and copyType 2 give the handler loadCopySourceCatlaog(42,
				// 2, this);.
				String onblur = "loadCopySourceCatlaog(" + copyID + ", " + copyType + ", this);";
				if (ContentCopyType.Independency == copyType) {
					attributes.insertRow(new Object[] { "CopyType", "", "icons/extra/icon13_copy.gif", onblur });
				} else if (ContentCopyType.Mapping == copyType) {
					attributes.insertRow(new Object[] { "CopyType", "", "icons/extra/icon13_refer.gif", onblur });
				} else if (ContentCopyType.Link == copyType) {
					attributes.insertRow(new Object[] { "CopyType", "", "icons/extra/icon13_refer.gif", onblur });
				}
			}
			// A row that was itself copied elsewhere gets one extra icon. Its tooltip holds one
			// line per copy type listing the target catalog names; keys other than the three copy
			// types add nothing, and an empty result adds no icon.
			Mapx<Integer, List<String>> copyTargets = copyCatalogNames.get(id);
			if (copyTargets != null && copyTargets.size() > 0) {
				String targetString = "";
				for (Integer key : copyTargets.keySet()) {
					if (key.intValue() == ContentCopyType.Independency) {
						targetString += Lang.get("ContentCore.IndependToCatalogs") + ": " + StringUtil.join(copyTargets.get(key), ", ") + "\n";
					} else if (key.intValue() == ContentCopyType.Mapping) {
						targetString += Lang.get("ContentCore.MappedToCatalogs") + ": " + StringUtil.join(copyTargets.get(key), ", ") + "\n";
					} else if (key.intValue() == ContentCopyType.Link) {
						targetString += Lang.get("ContentCore.LinkToCatalogs") + ": " + StringUtil.join(copyTargets.get(key), ", ") + "\n";
					}
				}
				if (StringUtil.isNotEmpty(targetString)) {
					attributes.insertRow(new Object[] { "CopyType", targetString, "icons/extra/icon13_copyout.gif", " " });
				}
			}
			// Flags ends up as one HTML string holding one img tag per attribute row, in insertion
			// order.
			dr.set("Flags", HtmlUtil.replaceWithDataTable(attributes, format));
			if (ObjectUtil.notEmpty(dr.get("PublishDate"))) {
				// PublishDate is turned into "yyyy-MM-dd HH:mm:ss" text only when set; empty dates
				// are left untouched.
				dr.set("PublishDate", DateUtil.toString(dr.getDate("PublishDate"), "yyyy-MM-dd HH:mm:ss"));
			}
			// 为了让LogoFile的路径完整，加上站点预览前缀
			String logoFile = dr.getString("LogoFile");
			// Relative logo paths, meaning those without ":/" as in an absolute URL, get a site
			// preview prefix. The current time in milliseconds is appended as a query string, so
			// each load yields a new URL and the browser re-fetches the image.
			if (StringUtil.isNotEmpty(logoFile) && !logoFile.contains(":/")) {
				long siteID = 0;
				// Mapped and linked copies take the prefix from the source content's site, found
				// through CopyID; other rows use the current site. If the source row no longer
				// loads, siteID stays 0 and both logo columns keep their relative or empty values.
				if (copyID > 0 && copyType != ContentCopyType.Independency) {
					ZCContent content = new ZCContent();
					content.setID(copyID);
					if (content.fill()) {
						siteID = content.getSiteID();
					}
				} else {
					siteID = SiteBL.getCurrentSite();
				}
				if (siteID > 0) {
					dr.set("LogoFile", SiteBL.getPreviewPrefix(siteID) + logoFile + "?" + System.currentTimeMillis());
					dr.set("LogoThumb", SiteBL.getPreviewPrefix(siteID) + ContentBL.getLogoThumbPath(logoFile) + "?" + System.currentTimeMillis());
				}
			}
		}
		// These columns hold the same value on every row. The catalog's content type supplies the
		// editor URLs, and Prefix is the current site's preview prefix. CatalogID is known to be
		// nonzero here.
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
		IContentType ct = ContentTypeService.getContentType(catalog.getContentType());
		dt.insertColumn("EditorURL", ct.getEditorURL());
		dt.insertColumn("QuickEditURL", ct.getQuickEditURL());
		dt.insertColumn("Prefix", SiteBL.getPreviewPrefix(SiteBL.getCurrentSite()));

		// Status codes in the whole table are decoded by ContentStatus.decode once all row
		// decoration is done.
		ContentStatus.decode(dt);
		return dt;
	}

	/**
	 * 栏目下的内容列表数据
	 * 
	 * @param dla
	 */
	@Priv
	public void bindList(DataListAction dla) {
		// Uses the list control's page size and index for the shared query, then strips commas
		// from TitleStyle before binding.
		DataTable dt = getListData(dla);
		if (dt != null && dt.getRowCount() > 0) {
			// 去除TitleStyle中的逗号
			for (DataRow dr : dt) {
				String titleStyle = dr.getString("TitleStyle");
				titleStyle = StringUtil.replaceEx(titleStyle, ",", "");
				// The cleaned TitleStyle is written back only when StringUtil.isNotNull accepts
				// it; otherwise the row keeps its original value.
				if (StringUtil.isNotNull(titleStyle)) {
					dr.set("TitleStyle", titleStyle);
				}
			}
		}
		dla.bindData(dt);
	}

	/**
	 * Grid形式的内容列表数据
	 * 
	 * @param dga
	 */
	@Priv
	public void bindGrid(DataGridAction dga) {
		// The grid view binds the same rows as the list view, without the TitleStyle cleanup.
		dga.bindData(getListData(dga));
	}

	@Priv
	public void lock() {
		// Sets or clears the lock: IsLock "Y" locks and anything else unlocks. The current user is
		// recorded as lock and modify user. The change is written directly through
		// content.update(), not through the request transaction.
		long id = $L("ContentID");
		String isLock = $V("IsLock");
		if (id == 0) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		ZCContent content = new ZCContent();
		content.setID(id);
		if (!content.fill()) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		// 假如是引用/镜像内容，则要找到源内容，再做解锁/锁定操作。真正的内容锁定是在源内容上
		if (content.getCopyType() == ContentCopyType.Mapping || content.getCopyType() == ContentCopyType.Link) {
			// Only one hop is followed to the source. If the source row does not load, the action
			// fails with LossSource.
			long sourceID = content.getCopyID();
			content = new ZCContent();
			content.setID(sourceID);
			if (!content.fill()) {
				fail(Lang.get("ContentCore.LossSource"));
				return;
			}

		}
		// Refused when another user holds the lock. The holder can lock or unlock again, and
		// content that is not locked can be changed by anyone.
		if (YesOrNo.isYes(content.getIsLock()) && !content.getLockUser().equals(User.getUserName())) {
			fail(Lang.get("Contentcore.Content.LockEditMsg", content.getLockUser()));
			return;
		} else {
			content.setIsLock(YesOrNo.isYes(isLock) ? "Y" : "N");
			// LockUser is also set when unlocking, so it keeps the last user who changed the lock
			// state.
			content.setLockUser(User.getUserName());
			content.setModifyUser(User.getUserName());
			content.setModifyTime(new Date());
			if (content.update()) {
				success(Lang.get("Common.ExecuteSuccess"));
			} else {
				fail(Lang.get("Common.ExecuteFailed"));
			}
		}

	}

	@Priv(value = "com.fenvoza.cms.Catalog.Content.Delete.${CatalogID}")
	public void del() {
		// IDs arrive as a JSON array. Each entry is parsed with Long.parseLong on its string form,
		// so a non-numeric entry throws NumberFormatException.
		JSONArray array = $A("IDs");
		final long catalogID = $L("CatalogID");
		/*** 校验是否有内容正在删除 start **/
		LongTimeTask ltt = LongTimeTask.getInstanceByType("DeleteContent");
		// Only one DeleteContent task may run at a time; while one is alive, the whole request is
		// rejected before any checks.
		if (ltt != null && ltt.isAlive()) {
			fail("Content delete task is running!");
			return;
		}
		/*** 校验是否有内容正在删除 end **/
		// 检查内容是否被其他内容或图片链接 start
		DataTable contentRedirectDT;
		DataTable imageRedirectDT;
		// All IDs are checked before anything is deleted. The first content that is the redirect
		// target of a link content, or the source URL of an image, stops the action with a message
		// naming where it is referenced.
		for (Object id : array) {
			String internalURL = InternalURLUtil.getInteralURL(catalogID, Long.parseLong(id.toString()));
			// Link contents store the internal URL built from this catalog and content ID, so the
			// match is on that exact string together with LinkFlag 'Y'.
			contentRedirectDT = new Q("select id,catalogid,title from zccontent where  redirecturl=? and linkflag='Y' ", internalURL).fetch();
			if (contentRedirectDT.getRowCount() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append(LangMapping.get("Common.ExecuteFailed") + "：" + "该内容被链接到了");
				for (DataRow dr : contentRedirectDT) {
					sb.append("[" + CatalogUtil.getDAO(dr.getString("catalogid")).getName() + "(" + dr.getString("catalogid") + ")]" + " 标题：" + dr.getString("title") + " (ID="+dr.getString("id")+")");
				}
				fail(sb.toString());
				return;
			}

			imageRedirectDT = new Q("select id,name,catalogid,groupid from zcimage where sourceurl=?", internalURL).fetch();
			if (imageRedirectDT.getRowCount() > 0) {
				// 获取要删除的内容被哪些图片链接。
				Object[] groupIDs = imageRedirectDT.getColumnValues("groupid");
				List<String> groupIDList = new ArrayList<String>();

				for (Object groupID : groupIDs) {
					if (!groupIDList.contains(groupID.toString())) {
						groupIDList.add(groupID.toString());
					}
				}
				// The resulting map is keyed by the id column, and each image row's groupid is
				// used as the key to fetch the title.
				Mapx<String, Object> map = new Q("select id,title from zccontent where ").in("id", groupIDList).fetch().toMapx("id", "title");
				StringBuffer sb = new StringBuffer();
				for (DataRow dr : imageRedirectDT) {
					sb.append("[栏目(" + dr.getString("catalogid") + "):" + CatalogUtil.getDAO(dr.getString("catalogid")).getName() + "]");
					sb.append("[标题为：" + map.getString(dr.getString("groupid")) + "][内容ID为：" + dr.getString("groupid") + "]");
					sb.append("[图片标题为:" + dr.getString("name") + "][图片ID为：" + dr.getString("id") + "]的内容，");
					sb.append("内容链接了当前栏目下[ID为："+id+"]的内容。被内容链接的内容不能删除！");
				}
				fail(sb.toString());
				return;
			}
		}
		// 检查内容是否被其他内容或图片链接 end
		List<IContent> contents = new ArrayList<IContent>();
		JSONObject json = new JSONObject();
		// Gathers the selected contents and every content whose CopyID points at them with
		// CopyType above Independency, so deleting a source also deletes its mapped and linked
		// copies.
		DAOSet<ZCContent> set = new ZCContent().query(new Q().where().in("ID", array));
		DAOSet<ZCContent> copies = new ZCContent().query(new Q().where().gt("CopyType", ContentCopyType.Independency).and().in("CopyID", array));
		set.addAll(copies);
		if (ObjectUtil.notEmpty(set)) {
			for (ZCContent dao : set) {
				IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
				IContent content = ct.newContent();
				content.loadWithDAO(dao, null);
				content.setTransaction(Current.getTransaction());
				content.delete();
				contents.add(content);
				// The ContentType sent with the delete event is taken from the first content
				// processed.
				if (!json.containsKey("ContentType")) {
					json.put("ContentType", dao.getContentTypeID());
				}
				// 副本一起删除
				DAOSet<ZCContent> copySet = new ZCContent().query(new Q("where CopyType>? and CopyID=?", new Object[] { ContentCopyType.Independency, dao.getID() }));
				for (ZCContent copyDAO : copySet) {
					IContent copyContent = ct.newContent();
					copyContent.loadWithDAO(copyDAO, null);
					copyContent.setTransaction(Current.getTransaction());
					copyContent.delete();
					contents.add(copyContent);
				}
			}
		}
		// All deletes were staged on the request transaction and are committed together. On
		// failure each collected content gets a "del" failure log carrying the transaction's
		// exception message, and no event or task follows.
		if (!Current.getTransaction().commit()) {
			String actionDetail = Current.getTransaction().getExceptionMessage();
			Transaction tran = new Transaction();
			for (IContent content : contents) {
				ContentLogBL.fail(content, "del", actionDetail);
			}
			tran.commit();
			fail(Lang.get("Common.DeleteFailed"));
			return;
		}

		json.put("IDs", array);
		// The delete event is fired only after a successful commit. It carries the ContentType and
		// the original ID array.
		EventTypeService.put("com.fenvoza.cms.content.Delete", json);
		// Republishing runs in a background task. The catalog set returned by getParentsByID is
		// republished, then the current site's index page. The task reports through this UI's
		// success and fail, and the client gets its TaskID.
		ltt = new LongTimeTask() {
			@Override
			public void execute() {
				long start = System.currentTimeMillis();
				// 立即刷新栏目内容页
				DAOSet<ZCCatalog> catalogSet = CatalogUtil.getParentsByID(new DAOSet<ZCCatalog>(), catalogID);
				if (catalogSet != null && catalogSet.size() > 0) {
					for (ZCCatalog catalog : catalogSet) {
						ICatalogType ct = CatalogUtil.getCatalogType(catalog);
						ct.publish(catalog, false);
					}
				}
				PublishBL.publishSiteIndex(SiteUtil.getDAO(SiteBL.getCurrentSite()));
				// Any error collected while publishing ends the task early, skipping the commit,
				// the extension point and setPercent(100).
				if (Errorx.hasError()) {
					ContentListUI.this.fail(Errorx.getAllMessage());
					return;
				}
				// The AfterContentDelete extension point receives the list of deleted IContent
				// objects, copies included, only after this commit succeeds.
				if (Current.getTransaction().commit()) {
					// 扩展点
					ExtendManager.invoke("com.fenvoza.article.AfterContentDelete", new Object[] { contents });
					ContentListUI.this.success(Lang.get("Common.DeleteSuccess"));
				} else {
					ContentListUI.this.fail(Lang.get("Common.DeleteFailed"));
				}
				this.setPercent(100);
				LogUtil.info("删除内容完成，耗时(s)：" + ((System.currentTimeMillis() - start) / 1000));
			}
		};
		// This type is what the running-task check at the start of del looks for.
		ltt.setType("DeleteContent");
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", ltt.getTaskID());
	}

	@Priv(value = "com.fenvoza.cms.Catalog.Content.Copy.${CatalogID}")
	public void copy() {
		// ContentIDs and CatalogIDs are comma-separated strings. Each content is copied into each
		// listed catalog except the one it already sits in; for example, content in catalog 5 with
		// CatalogIDs "5,7,9" gets copies in 7 and 9.
		String IDs = $V("ContentIDs");
		String catalogIDs = $V("CatalogIDs");
		int copyType = $I("CopyType"); // 1-复制,2-引用,3-镜像
		DAOSet<ZCContent> set = new ZCContent().query(new Q().where().in("ID", IDs));
		for (ZCContent dao : set) {
			IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
			IContent content = ct.newContent();
			content.loadWithDAO(dao, null);
			content.setTransaction(Current.getTransaction());
			for (String catalogid : StringUtil.splitEx(catalogIDs, ",")) {
				// 处理复制的目标栏目不能和被复制栏目一样。
				if (!(Long.parseLong(catalogid) == dao.getCatalogID())) {
					content.copy(CatalogUtil.getDAO(catalogid), copyType);
				}
			}
		}
		// Nothing is committed when content.copy reported errors. Duplicate messages are dropped
		// and the rest are numbered; for example, messages A, B, A become "1.A2.B".
		if (Errorx.hasError()) {

			String[] errorsList = Errorx.getMessages();
			Mapx<String, Integer> errMapx = new Mapx<String, Integer>();
			int number = 1;
			StringBuilder sbuffer = new StringBuilder();
			for (String element : errorsList) {
				if (!errMapx.containsKey(element)) {
					errMapx.put(element, number);
					sbuffer.append(number).append(".").append(element);
					number++;
				}
			}
			fail(sbuffer.toString());
			return;
		}
		if (Current.getTransaction().commit()) {
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			fail(Lang.get("Common.ExecuteFailed") + "：" + Current.getTransaction().getExceptionMessage());
		}
	}

	@Priv(value = "com.fenvoza.cms.Catalog.Content.Move.${CatalogID}")
	public void move() {
		// Moves each selected content into every listed catalog other than its current one.
		// Catalogs touched by published contents are collected by ID in catalogMap, so each one is
		// republished only once after the commit.
		String IDs = $V("ContentIDs");
		String catalogIDs = $V("CatalogIDs");
		DAOSet<ZCContent> set = new ZCContent().query(new Q().where().in("ID", IDs));
		Mapx<Long, ZCCatalog> catalogMap = new Mapx<Long, ZCCatalog>();
		List<IContent> contents = new ArrayList<IContent>();
		for (ZCContent dao : set) {
			IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
			IContent content = ct.newContent();
			content.loadWithDAO(dao, null);
			content.setTransaction(Current.getTransaction());
			contents.add(content);
			for (String catalogid : StringUtil.splitEx(catalogIDs, ",")) {
				if (!(Long.parseLong(catalogid) == dao.getCatalogID())) {
					// For published content, the old catalog and its parents are recorded before
					// the move and the target's after it, so both sides get rebuilt.
					if (ContentStatus.PUBLISHED == content.getStatus()) {
						catalogMap.putAll(CatalogUtil.getParentsMapByID(new DAOSet<ZCCatalog>(), dao.getCatalogID()));
					}

					/* LogoFile的相关处理 start */
					if (StringUtil.isNotNull(content.getLogoFile())) {
						// The logo file is copied, not moved, from the source site's root to the
						// same relative path under the target catalog's site root. A thumbnail is
						// made only when that copy succeeds.
						String oldPath = SiteUtil.getSiteRoot(dao.getSiteID()) + content.getLogoFile();
						ZCCatalog catalog = new ZCCatalog();
						catalog.setID(catalogid);
						if (catalog.fill()) {
							String newPath = SiteUtil.getSiteRoot(catalog.getSiteID()) + content.getLogoFile();
							if (FileUtil.copy(oldPath, newPath)) {
								ZImageUtil.saveThumbnail(newPath);
							}
						}
					}
					/* LogoFile的相关处理 end */
					content.move(CatalogUtil.getDAO(catalogid));
					if (ContentStatus.PUBLISHED == content.getStatus()) {
						catalogMap.putAll(CatalogUtil.getParentsMapByID(new DAOSet<ZCCatalog>(), catalogid));
					}
				}
			}
		}
		// Any Errorx error stops the action before commit and logs a move failure for every loaded
		// content.
		if (Errorx.hasError()) {
			fail(Errorx.getAllMessage());
			for (IContent content : contents) {
				ContentLogBL.fail(content, "move", Errorx.getAllMessage());
			}
			return;
		}
		// After commit: a success is logged for each content, the collected catalogs and the site
		// index are republished, and each DAO in set is reindexed under the Content index.
		if (Current.getTransaction().commit()) {
			for (IContent content : contents) {
				ContentLogBL.success(content, "move", null);
			}
			success(Lang.get("Common.ExecuteSuccess"));
			for (ZCCatalog catalog : catalogMap.values()) {
				ICatalogType ct = CatalogUtil.getCatalogType(catalog);
				ct.publish(catalog, false);
			}
			PublishBL.publishSiteIndex(SiteUtil.getDAO(SiteBL.getCurrentSite()));
			ContentIndexType cit = (ContentIndexType) SearchService.getInstance().get("Content");
			for (ZCContent dao : set) {
				SingleIndexer.getInstance().createIndex("Content", cit.getDocument(dao));
			}
		} else {
			String actionDetail = Current.getTransaction().getExceptionMessage();
			for (IContent content : contents) {
				ContentLogBL.fail(content, "move", actionDetail);
			}
			fail(Lang.get("Common.ExecuteFailed") + "：" + Current.getTransaction().getExceptionMessage());
		}
	}

	/**
	 * 内容搜索 结果集 移动内容
	 */
	@Priv
	public void searchResultMove() {
		// Moves search results into the single TargetCatalogID. Contents already in the target are
		// skipped. The first content whose type differs from the target catalog's content type
		// fails the request before anything is committed.
		String IDs = $V("ContentIDs");
		long targetCatalogID = $L("TargetCatalogID");
		ZCCatalog targetCatalog = CatalogUtil.getDAO(targetCatalogID);
		if (ObjectUtil.empty(targetCatalog)) {
			fail(Lang.get("Contentcore.CatalogIDWrong"));
			return;
		}
		DAOSet<ZCContent> set = new ZCContent().query(new Q().where().in("ID", IDs));
		Mapx<Long, ZCCatalog> catalogMap = new Mapx<Long, ZCCatalog>();
		List<IContent> contents = new ArrayList<IContent>();
		for (ZCContent dao : set) {
			IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
			IContent content = ct.newContent();
			content.loadWithDAO(dao, null);
			content.setTransaction(Current.getTransaction());
			contents.add(content);
			// The continue comes after contents.add, so contents already in the target are still
			// included in the move logs written after commit.
			if (targetCatalogID == dao.getCatalogID()) {
				continue;
			} else if (!targetCatalog.getContentType().equals(dao.getContentTypeID())) {
				fail(Lang.get("Contentcore.SearchResult.ErrorMsg1"));
				return;
			}
			if (ContentStatus.PUBLISHED == content.getStatus()) {
				catalogMap.putAll(CatalogUtil.getParentsMapByID(new DAOSet<ZCCatalog>(), dao.getCatalogID()));
			}
			content.move(targetCatalog);
			if (ContentStatus.PUBLISHED == content.getStatus()) {
				catalogMap.putAll(CatalogUtil.getParentsMapByID(new DAOSet<ZCCatalog>(), targetCatalogID));
			}
		}
		if (Errorx.hasError()) {
			fail(Errorx.getAllMessage());
			for (IContent content : contents) {
				ContentLogBL.fail(content, "move", Errorx.getAllMessage());
			}
			return;
		}
		if (Current.getTransaction().commit()) {
			for (IContent content : contents) {
				ContentLogBL.success(content, "move", null);
			}
			success(Lang.get("Common.ExecuteSuccess"));
			for (ZCCatalog catalog : catalogMap.values()) {
				ICatalogType ct = CatalogUtil.getCatalogType(catalog);
				ct.publish(catalog, false);
			}
			PublishBL.publishSiteIndex(SiteUtil.getDAO(SiteBL.getCurrentSite()));
			ContentIndexType cit = (ContentIndexType) SearchService.getInstance().get("Content");
			for (ZCContent dao : set) {
				SingleIndexer.getInstance().createIndex("Content", cit.getDocument(dao));
			}
		} else {
			String actionDetail = Current.getTransaction().getExceptionMessage();
			for (IContent content : contents) {
				ContentLogBL.fail(content, "move", actionDetail);
			}
			fail(Lang.get("Common.ExecuteFailed") + "：" + Current.getTransaction().getExceptionMessage());
		}
	}

	@Priv(value = "com.fenvoza.cms.Catalog.Content.SetTop.${CatalogID}")
	public void setTop() {
		// TopDate is optional. An empty or unparseable value passes null to setTop, while a parsed
		// date that is already in the past is rejected.
		String IDs = $V("IDs");
		String topDate = $V("TopDate");
		Date date = null;
		if (DateUtil.isDateTime(topDate)) {
			date = DateUtil.parseDateTime(topDate);
		}
		if (date != null && date.before(new Date())) {
			fail(Lang.get("Article.VerifyTopEndTime"));
			return;
		}
		List<IContent> contents = new ArrayList<IContent>();
		DAOSet<ZCContent> set = new ZCContent().query(new Q().where().in("ID", IDs));
		StringBuilder errorSB = new StringBuilder();
		for (ZCContent dao : set) {
			IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
			IContent content = ct.newContent();
			content.loadWithDAO(dao, null);
			content.setTransaction(Current.getTransaction());
			content.setTop(date);
			// Errors not yet marked handled by Errorx.hasDealed are collected into errorSB, and
			// any collected error blocks the commit for the whole batch.
			if (Errorx.hasError()) {
				if (!Errorx.hasDealed()) {
					String actionDetail = Errorx.getAllMessage();
					ContentLogBL.fail(content, "publish", actionDetail);
					errorSB.append(actionDetail);
					errorSB.append("\n");
				}
			}
			contents.add(content);
		}
		if (errorSB.length() > 0) {
			fail(errorSB.toString());
		} else {
			// After commit, each content's related pages are republished and a "top" success is
			// logged.
			if (Current.getTransaction().commit()) {
				for (IContent content : contents) {
					// 立即刷新内容页，栏目页，首页
					PublishBL.publishContentRelative(content);
					ContentLogBL.success(content, "top", "@{Common.ExecuteSuccess}");
				}
				success(Lang.get("Common.ExecuteSuccess"));
			} else {
				String actionDetail = Current.getTransaction().getExceptionMessage();
				for (IContent content : contents) {
					ContentLogBL.fail(content, "top", actionDetail);
				}
				fail(Lang.get("Common.ExecuteFailed"));
			}
		}
	}

	@Priv(value = "com.fenvoza.cms.Catalog.Content.SetTop.${CatalogID}")
	public void setNotTop() {
		// Follows the same flow as setTop, using cancelTop and the "nottop" log action; no date is
		// involved.
		String IDs = $V("IDs");
		DAOSet<ZCContent> set = new ZCContent().query(new Q().where().in("ID", IDs));
		List<IContent> contents = new ArrayList<IContent>();
		StringBuilder errorSB = new StringBuilder();
		for (ZCContent dao : set) {
			IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
			IContent content = ct.newContent();
			content.loadWithDAO(dao, null);
			content.setTransaction(Current.getTransaction());
			contents.add(content);
			content.cancelTop();
			if (Errorx.hasError()) {
				if (!Errorx.hasDealed()) {
					String actionDetail = Errorx.getAllMessage();
					ContentLogBL.fail(content, "publish", actionDetail);
					errorSB.append(actionDetail);
					errorSB.append("\n");
				}
			}
		}
		if (errorSB.length() > 0) {
			fail(errorSB.toString());
			return;
		}
		if (Current.getTransaction().commit()) {
			for (IContent content : contents) {
				// 立即刷新内容页，栏目页，首页
				PublishBL.publishContentRelative(content);
				ContentLogBL.success(content, "nottop", "@{Common.ExecuteSuccess}");
			}
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			String actionDetail = Current.getTransaction().getExceptionMessage();
			for (IContent content : contents) {
				ContentLogBL.fail(content, "nottop", actionDetail);
			}
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}

	@Priv(value = "com.fenvoza.cms.Catalog.Content.Sort.${CatalogID}")
	public void sort() {
		// Pins or unpins the selected contents, then has OrderUtil reorder them relative to Target
		// within this catalog. Pinning stamps TopFlag with the current time and multiplies
		// OrderFlag by 100, while unpinning divides it by 100; for example, 1234 becomes 123400
		// when pinned and 1234 again when unpinned.
		String target = $V("Target");
		String IDs = $V("IDs");
		String type = $V("Type");
		boolean topFlag = "true".equals($V("TopFlag"));
		ArrayList<Long> orderFlags = new ArrayList<Long>();
		DAOSet<ZCContent> contents = new ZCContent().query(new Q().where().in("ID", IDs));
		for (ZCContent dao : contents) {
			if (topFlag && dao.getTopFlag() <= 0) {
				dao.setTopFlag(System.currentTimeMillis());
				dao.setOrderFlag(dao.getOrderFlag() * 100);
			} else if (!topFlag && dao.getTopFlag() > 0) {
				dao.setTopFlag(0);
				dao.setOrderFlag(dao.getOrderFlag() / 100);
			}
			dao.setModifyTime(new Date());
			dao.setModifyUser(User.getUserName());
			Current.getTransaction().update(dao);
			// The OrderFlag values, after any pin scaling, are joined into the orders string
			// passed to OrderUtil.
			orderFlags.add(Long.valueOf(dao.getOrderFlag()));
		}
		String orders = StringUtil.join(orderFlags);
		// This extra condition limits the reordering to rows of the request's CatalogID.
		Q q = new Q(" and CatalogID=?", $L("CatalogID"));
		OrderUtil.updateOrder("ZCContent", "OrderFlag", type, target, orders, q, Current.getTransaction());
		// Each sorted content's related pages are republished only after the commit succeeds.
		if (Current.getTransaction().commit()) {
			for (ZCContent dao : contents) {
				IContent c = ContentBL.loadContent(dao);
				PublishBL.publishContentRelative(c);
			}
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}

	/**
	 * 拖拽排序
	 */
	@Priv
	public void dragSort() {
		// Moves one content to TargetOrderFlag within its own catalog. A TopFlag above 0 pins it,
		// stamping the current time if it was unpinned, and 0 unpins it; unlike sort, OrderFlag is
		// not scaled here.
		long targetOrderFlag = $L("TargetOrderFlag");
		boolean topFlag = $L("TopFlag") > 0;
		long id = $L("ID");
		// Fails on a zero ID or a TargetOrderFlag that is not positive.
		if (id == 0 || targetOrderFlag <= 0) {
			fail(Lang.get("Common.ExecuteFailed"));
			return;
		}
		ZCContent dao = new ZCContent();
		dao.setID(id);
		if (!dao.fill()) {
			fail(Lang.get("Common.ExecuteFailed"));
			return;
		}
		Transaction tran = Current.getTransaction();
		if (topFlag && dao.getTopFlag() <= 0) {
			dao.setTopFlag(System.currentTimeMillis());
		} else if (!topFlag && dao.getTopFlag() > 0) {
			dao.setTopFlag(0);
		}
		Q wherePart = new Q().and().eq("CatalogID", dao.getCatalogID());
		dao.setModifyTime(new Date());
		dao.setModifyUser(User.getUserName());
		// OrderUtil.updateOrder receives the DAO after its TopFlag and modify fields are set, and
		// the DAO update is then staged on the same transaction.
		OrderUtil.updateOrder(new ZCContent().table(), targetOrderFlag, wherePart, dao, tran);
		tran.update(dao);
		if (tran.commit()) {
			IContent c = ContentBL.loadContent(dao);
			PublishBL.publishContentRelative(c);
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}

	@Priv(value = "com.fenvoza.cms.Catalog.Content.SetRecommend.${CatalogID}")
	public void setRecommended() {
		// Sets the Recommend bit on each listed ID. The bit value is the Memo of the
		// ContentAttribute/Recommend code parsed as an int, so a non-numeric Memo throws. IDs that
		// fail to load are skipped.
		String ids = $V("IDs");
		String[] arr = ids.split(",");
		List<ZCContent> contents = new ArrayList<ZCContent>();
		for (String id : arr) {
			ZCContent content = new ZCContent();
			content.setID(id);
			if (content.fill()) {
				contents.add(content);
				int attr = content.getAttribute();
				ZDCode code = CodeCache.get("ContentAttribute", "Recommend");
				int flag = Integer.parseInt(code.getMemo());
				// When attr is 0, the flag is set alone; this gives the same result as the general
				// branch.
				if (attr == 0) {
					content.setAttribute(flag);
				} else {
					// For example, with flag 4 and attr 3, (3 & ~4) + 4 = 7. With attr 7 the bit
					// is already present, so the row gets no update but stays in contents and is
					// logged.
					if ((attr & flag) == flag) {
						// 已经设置过推荐属性，直接跳过
						continue;
					} else {
						content.setAttribute((attr & ~flag) + flag);
					}
				}
				content.setModifyTime(new Date());
				content.setModifyUser(User.getUserName());
				Current.getTransaction().update(content);
			}
		}
		// A "recommend" success or failure is logged for every loaded content, including those
		// skipped.
		if (Current.getTransaction().commit()) {
			for (ZCContent dao : contents) {
				ContentLogBL.success(dao, "recommend", "@{Common.ExecuteSuccess}");
			}
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			String actionDetail = Current.getTransaction().getExceptionMessage();
			for (ZCContent dao : contents) {
				ContentLogBL.fail(dao, "recommend", actionDetail);
			}
			fail(Lang.get("Common.ExecuteFailed"));
		}

	}

	@Priv(value = "com.fenvoza.cms.Catalog.Content.SetRecommend.${CatalogID}")
	public void cancelRecommended() {
		// Clears the Recommend bit; for example, attr 7 with flag 4 gives 7 & ~4 = 3.
		String ids = $V("IDs");
		String[] arr = ids.split(",");
		List<ZCContent> contents = new ArrayList<ZCContent>();
		for (String id : arr) {
			ZCContent dao = new ZCContent();
			dao.setID(id);
			if (dao.fill()) {
				contents.add(dao);
				int attr = dao.getAttribute();
				ZDCode code = CodeCache.get("ContentAttribute", "Recommend");
				int flag = Integer.parseInt(code.getMemo());
				// A row with attr 0 has no bit to clear but still gets a new modify time, modify
				// user and update.
				if (attr != 0) {
					// A row without the bit is skipped, yet stays in contents and is logged.
					if ((attr & flag) == 0) {
						continue;
					} else {
						dao.setAttribute((attr & (~flag)));
					}
				}
				dao.setModifyTime(new Date());
				dao.setModifyUser(User.getUserName());
				Current.getTransaction().update(dao);
			}
		}
		if (Current.getTransaction().commit()) {
			for (ZCContent dao : contents) {
				ContentLogBL.success(dao, "cancelrecommend", "@{Common.ExecuteSuccess}");
			}
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			String actionDetail = Current.getTransaction().getExceptionMessage();
			for (ZCContent dao : contents) {
				ContentLogBL.fail(dao, "cancelrecommend", actionDetail);
			}
			fail(Lang.get("Common.ExecuteFailed"));
		}

	}

	@Priv(value = "com.fenvoza.cms.Catalog.Content.SetHot.${CatalogID}")
	public void setHot() {
		// Uses the same bit logic as setRecommended, with the flag from the ContentAttribute/Hot
		// code; for example, flag 8 with attr 5 gives (5 & ~8) + 8 = 13.
		String ids = $V("IDs");
		String[] arr = ids.split(",");
		List<ZCContent> contents = new ArrayList<ZCContent>();
		for (String id : arr) {
			ZCContent content = new ZCContent();
			content.setID(id);
			if (content.fill()) {
				contents.add(content);
				int attr = content.getAttribute();
				ZDCode code = CodeCache.get("ContentAttribute", "Hot");
				int flag = Integer.parseInt(code.getMemo());
				if (attr == 0) {
					content.setAttribute(flag);
				} else {
					if ((attr & flag) == flag) {
						// 已经设置过热点属性，直接跳过
						continue;
					} else {
						content.setAttribute((attr & ~flag) + flag);
					}
				}
				content.setModifyTime(new Date());
				content.setModifyUser(User.getUserName());
				Current.getTransaction().update(content);
			}
		}
		if (Current.getTransaction().commit()) {
			for (ZCContent dao : contents) {
				ContentLogBL.success(dao, "sethot", "@{Common.ExecuteSuccess}");
			}
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			String actionDetail = Current.getTransaction().getExceptionMessage();
			for (ZCContent dao : contents) {
				ContentLogBL.fail(dao, "sethot", actionDetail);
			}
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}

	@Priv(value = "com.fenvoza.cms.Catalog.Content.SetHot.${CatalogID}")
	public void cancelHot() {
		// Mirrors cancelRecommended for the Hot bit; for example, attr 13 with flag 8 gives 13 &
		// ~8 = 5.
		String ids = $V("IDs");
		String[] arr = ids.split(",");
		List<ZCContent> contents = new ArrayList<ZCContent>();
		for (String id : arr) {
			ZCContent content = new ZCContent();
			content.setID(id);
			if (content.fill()) {
				contents.add(content);
				int attr = content.getAttribute();
				ZDCode code = CodeCache.get("ContentAttribute", "Hot");
				int flag = Integer.parseInt(code.getMemo());
				if (attr != 0) {
					if ((attr & flag) == 0) {
						continue;
					} else {
						content.setAttribute((attr & (~flag)));
					}
				}
				content.setModifyTime(new Date());
				content.setModifyUser(User.getUserName());
				Current.getTransaction().update(content);
			}
		}
		if (Current.getTransaction().commit()) {
			for (ZCContent dao : contents) {
				ContentLogBL.success(dao, "cancelhot", "@{Common.ExecuteSuccess}");
			}
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			String actionDetail = Current.getTransaction().getExceptionMessage();
			Transaction tran = new Transaction();
			for (ZCContent dao : contents) {
				ContentLogBL.fail(dao, "cancelhot", actionDetail);
			}
			tran.commit();
			fail(Lang.get("Common.ExecuteFailed"));
		}

	}

	/**
	 * 检查即将删除的内容在推荐块里有无被使用，如有，把被使用的地方记录下来
	 */
	@Priv(value = "com.fenvoza.cms.Catalog.Content.Delete.${CatalogID}")
	public void checkRecommendBlock() {
		// Reports which of the selected contents are used by a recommend block and returns the
		// findings in BlockMessage. The request succeeds with a null message whether or not any
		// uses are found.
		JSONArray array = $A("IDs");
		if (ObjectUtil.empty(array)) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		long catalogID = $L("CatalogID");
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
		if (ObjectUtil.empty(catalog)) {
			fail(Lang.get("Contentcore.CatalogIDWrong"));
			return;
		}
		// The content type is resolved for the current site, and its extend item name is passed to
		// ContentBL.checkRecommendBlock.
		IContentType type = ContentTypeService.getContentType(catalog.getContentType(), SiteBL.getCurrentSite());
		if (ObjectUtil.empty(type)) {
			fail(Lang.get("Contentcore.CatalogIDWrong"));
			return;
		}
		String contentTypeName = type.getExtendItemName();
		if (catalogID == 0) {
			fail(Lang.get("Contentcore.CatalogIDWrong"));
			return;
		}
		/* 推荐块调用文章信息 */
		String checkresult = ContentBL.checkRecommendBlock(array, catalogID, contentTypeName);
		if (StringUtil.isNotEmpty(checkresult)) {
			$S("BlockMessage", checkresult);
		}
		success(null);
	}

	/**
	 * 找到选中内容项的来源栏目
	 */
	@Priv
	public void getCopySourceCatalog() {
		// Builds the hover text for a copy icon: the copy type label, a space, and then either the
		// labelled source catalog name or LossSource when no name is found. A Type other than the
		// three copy types leaves off the label.
		long id = $L("ID");
		if (id == 0) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		int type = $I("Type");
		// The request's SiteID and the content ID are passed to ContentBL.getSourceCatalogName; an
		// empty result selects the LossSource text.
		String sourceString = ContentBL.getSourceCatalogName($L("SiteID"), id);
		if (StringUtil.isEmpty(sourceString)) {
			sourceString = Lang.get("ContentCore.LossSource");
		} else {
			sourceString = Lang.get("Contentcore.Block.SourceCatalog") + ":" + sourceString;
		}
		if (ContentCopyType.Independency == type) {
			sourceString = Lang.get("ContentCore.CopyType.Independency") + " " + sourceString;
		} else if (ContentCopyType.Mapping == type) {
			sourceString = Lang.get("ContentCore.CopyType.Mapping") + " " + sourceString;
		} else if (ContentCopyType.Link == type) {
			sourceString = Lang.get("ContentCore.CopyType.Link") + " " + sourceString;
		}
		success(sourceString);
	}
}
