/*
 * Publishing actions for content: batch publish within a catalog, publish from search results with
 * a per-item permission check, marking items as waiting to publish, and taking items offline.
 * Items in workflow status are skipped by every action, and the final message then reports the
 * workflow case. `publish` commits each item in its own transaction, while the other three methods
 * queue all items on the request's shared transaction and commit once. Errors raised inside
 * `publish()` and `offLine()` are detected through `Errorx` rather than exceptions, and results
 * are recorded with `ContentLogBL`. On success, the response variables StatusName, and for
 * `publish` also PublishDate, are set.
 */
package com.fenvoza.contentcore.ui.contentEditor;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.bl.ContentBL;
import com.fenvoza.contentcore.bl.ContentLogBL;
import com.fenvoza.contentcore.bl.PublishBL;
import com.fenvoza.contentcore.code.ContentCopyType;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Alias("ContentPublish")
public class ContentPublishUI extends UIFacade {
	@Priv("com.fenvoza.cms.Catalog.Content.Publish.${CatalogID}")
	public void publish() {
		String ids = $V("IDs");
		if (ObjectUtil.empty(ids)) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		ZCCatalog catalog = CatalogUtil.getDAO($V("CatalogID"));
		// Every ID is loaded through the content type of the catalog in the request.
		IContentType ct = ContentTypeService.getContentType(catalog.getContentType());
		Date publishDate = new Date();
		boolean workflowFlag = false;
		boolean offlineFlag = false;
		// Entries that are not numeric are skipped without being reported.
		String[] idsArr = StringUtil.splitEx(ids, ",");
		List<IContent> contents = new ArrayList<>();
		Mapx<Long, Long> oldStatusMap = new Mapx<>();
		Set<String> errorSet = new HashSet<>();
		for (String id : idsArr) {
			if (NumberUtil.isLong(id)) {
				IContent content = ct.newContent();
				// A separate transaction per item means an item committed here stays committed
				// even if a later item fails.
				Transaction tran = new Transaction();
				content.setTransaction(tran);
				content.loadWithID(Long.parseLong(id));
				if (content.getStatus() == ContentStatus.WORKFLOW) {
					workflowFlag = true;
					ContentLogBL.fail(content, "publish", "@{Contentcore.WorkflowContentPublishFailed}");
					continue;
				}
				Date offline = content.getFields().getDate("DownlineDate");
				Date now = new Date();
				if (ObjectUtil.notEmpty(offline) && offline.before(now)) {
					offlineFlag = true;
					ContentLogBL.fail(content, "publish", "@{Contentcore.OfflineTimeBeforeNow");
					continue;
				}
				// Items with no publish platform are reported by ID and skipped, so they are
				// neither published nor committed.
				List<IPublishPlatform> list = PublishPlatformService.getUsedPublishPlatform(content.getContentDAO());
				if (list.size() == 0) {
					errorSet.add(Lang.get("Contentcore.PublishPlatform.NoSelect", content.getID()));
					continue;
				}
				// The status is recorded before `publish()` changes it; later it limits indexing,
				// the extension hook, logging and related publishing to items that were not
				// already published.
				oldStatusMap.put(content.getID(), content.getStatus());
				content.publish();
				if (Errorx.hasError() && !Errorx.hasDealed()) {
					String[] details = Errorx.getAllMessage().split("\n");
					StringBuilder detailSB = new StringBuilder();
					for (String detail : details) {
						if (StringUtil.isNotEmpty(detail)) {
							// De-duplicates lines by their text from the first '.' on, or by the
							// whole line when there is no '.'; for example, after "A.x failed" is
							// kept, "B.x failed" is dropped because ".x failed" is already
							// present.
							if (detailSB.indexOf(detail.substring(Math.max(detail.indexOf('.'), 0))) >= 0) {
								continue;
							}
							detailSB.append("\n");
							detailSB.append(detail);
						}
					}
					String actionDetail = detailSB.toString();
					ContentLogBL.fail(content, "publish", actionDetail);
					errorSet.add(actionDetail);
					// Skipping here leaves this item's transaction uncommitted.
					continue;
				}
				// Overwritten for each item, so the response shows the date of the last item that
				// reached this point; if none did, it keeps the time the request started.
				publishDate = content.getPublishDate();
				if (tran.commit()) {
					if (oldStatusMap.get(content.getID()) != ContentStatus.PUBLISHED) {
						ContentBL.createContentIndex(content);
						ExtendManager.invoke("com.fenvoza.contentcore.AfterContentPublish", new Object[]{content});
						ContentLogBL.success(content, "publish", "@{Common.ExecuteSuccess}");
					}
				} else {
					String actionDetail = tran.getExceptionMessage();
					ContentLogBL.fail(content, "publish", actionDetail);
					errorSet.add(actionDetail);
				}
				contents.add(content);
			}
		}
		// Any collected error ends the request before related publishing, although items committed
		// earlier stay published.
		if (errorSet.size() > 0) {
			StringBuilder errorSB = new StringBuilder();
			for (String errorDetail : errorSet) {
				errorSB.append(errorDetail);
				errorSB.append("\n");
			}
			fail(errorSB.toString());
			return;
		}
		// 正文已发布的情况下，只发内容
		for (IContent content : contents) {
			if (oldStatusMap.get(content.getID()) != ContentStatus.PUBLISHED) {
				try {
					PublishBL.publishContentRelative(content);
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions from related publishing are collected rather than thrown, so the
					// remaining items are still processed.
					errorSet.add(new StringBuilder("ContentBL.publishRelative() failed:").append(e.getMessage()).toString());
				}
			}
		}
		if (errorSet.size() > 0) {
			fail(String.join("\n", errorSet));
			return;
		}
		$S("StatusName", LangUtil.get(ContentStatus.getStatusName(ContentStatus.PUBLISHED)));
		$S("PublishDate", DateUtil.toDateTimeString(publishDate));
		// The workflow message takes precedence over the offline one, and the offline case reports
		// failure even when other items were published.
		if (workflowFlag) {
			success(Lang.get("Contentcore.WorkflowContentPublishFailed"));
		} else if (offlineFlag) {
			fail(Lang.get("Contentcore.OfflineTimeBeforeNow"));
		} else
			success(Lang.get("Contentcore.PublishSuccess"));
	}

	/*
	 * 检索结果处功能：单文档发布功能
	 */
	@Priv()
	public void searchResultPublish() {
		String ids = $V("IDs");
		if (ObjectUtil.empty(ids)) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		boolean workflowFlag = false;
		String[] idsArr = StringUtil.splitEx(ids, ",");
		List<IContent> contents = new ArrayList<>();
		StringBuilder publisherror = new StringBuilder();
		for (String id : idsArr) {
			if (NumberUtil.isLong(id)) {
				ZCContent dao = new ZCContent();
				dao.setID(id);
				if (dao.fill()) {
					// 检索结果处功能加上权限验证
					if (PrivCheck.check("com.fenvoza.cms.Catalog.Content.Publish." + dao.getCatalogID())) {
						IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
						IContent content = ct.newContent();
						content.loadWithID(Long.parseLong(id));
						// All items share the request transaction, so the single commit below
						// covers every one of them.
						content.setTransaction(Current.getTransaction());
						if (content.getStatus() == ContentStatus.WORKFLOW) {
							workflowFlag = true;
							continue;
						}
						content.publish();
						if (Errorx.hasError() && !Errorx.hasDealed()) {
							publisherror.append(Errorx.getAllMessage());
							continue;
						}
						// Here, related publishing runs before the commit, whereas `publish` runs
						// it only after committing.
						PublishBL.publishContentRelative(content);
						contents.add(content);
					}
				}
			}
		}
		// Any publish error text fails the whole request, and this method then does not commit the
		// shared transaction.
		if (StringUtil.isNotNull(publisherror.toString())) {
			fail(publisherror.toString());
		} else if (Current.getTransaction().commit()) {
			for (IContent content : contents) {
				// Indexing and the extension hook run for every published item, including ones
				// that were already published.
				ContentBL.createContentIndex(content);
				ExtendManager.invoke("com.fenvoza.contentcore.AfterContentPublish", new Object[]{content});
			}
			if (workflowFlag)
				success(Lang.get("Contentcore.WorkflowContentPublishFailed"));
			else
				success(Lang.get("Contentcore.PublishSuccess"));
		} else {
			fail(Lang.get("Contentcore.PublishFailureMessage1"));
		}
	}

	@Priv("com.fenvoza.cms.Catalog.Content.Publish.${CatalogID}")
	public void toPublish() {
		String IDs = $V("IDs");
		// The literal string "null" counts as empty, and the method returns without sending any
		// message.
		if (ObjectUtil.empty(IDs) || "null".equals(IDs)) {
			return;
		}
		boolean workflowFlag = false;
		boolean offlineFlag = false;
		DAOSet<ZCContent> contents = new ZCContent().query(new Q().where().in("ID", IDs));
		for (ZCContent content : contents) {
			if (content.getStatus() == ContentStatus.WORKFLOW) {
				workflowFlag = true;
				continue;
			}
			Date offline = content.getDownlineDate();
			Date now = new Date();
			if (ObjectUtil.notEmpty(offline) && offline.before(now)) {
				offlineFlag = true;
				ContentLogBL.fail(content, "publish", "@{Contentcore.OfflineTimeBeforeNow");
				continue;
			}
			content.setStatus(ContentStatus.TOPUBLISH);
			Current.getTransaction().update(content);
			// Rows with a CopyType greater than Independency whose CopyID is this item are set to
			// the same status in the same transaction.
			Q q = new Q("update ZCContent set Status=? where CopyType>? and CopyID=?", new Object[]{ContentStatus.TOPUBLISH, ContentCopyType.Independency, content.getID()});
			Current.getTransaction().add(q);
		}
		if (Current.getTransaction().commit()) {
			$S("StatusName", LangUtil.get(ContentStatus.getStatusName(ContentStatus.TOPUBLISH)));
			if (workflowFlag) {
				success(Lang.get("Contentcore.WorkflowContentPublishFailed"));
			} else if (offlineFlag) {
				fail(Lang.get("Contentcore.OfflineTimeMustLaterThanNow"));
			} else {
				success(Lang.get("Common.ExecuteSuccess"));
			}
			for (ZCContent dao : contents) {
				ContentLogBL.success(dao, "topublish", "@{Common.ExecuteSuccess}");
			}
			return;
		}
		final String actionDetail = Current.getTransaction().getExceptionMessage();
		for (ZCContent dao : contents) {
			ContentLogBL.fail(dao, "topublish", actionDetail);
		}
		// Unlike the other failures, the transaction's error text is appended to the message shown
		// to the user.
		fail(Lang.get("Common.ExecuteFailed") + ":" + Current.getTransaction().getExceptionMessage());
	}

	@Priv("com.fenvoza.cms.Catalog.Content.Publish.${CatalogID}")
	public void offLine() {
		ZCCatalog catalog = CatalogUtil.getDAO($V("CatalogID"));
		IContentType ct = ContentTypeService.getContentType(catalog.getContentType());

		boolean workflowFlag = false;

		String ids = $V("IDs");
		String[] idsArr = StringUtil.splitEx(ids, ",");
		List<IContent> contents = new ArrayList<>();
		StringBuilder errorSB = new StringBuilder();
		for (String id : idsArr) {
			if (NumberUtil.isLong(id)) {
				IContent content = ct.newContent();
				content.loadWithID(Long.parseLong(id));
				if (content.getStatus() == ContentStatus.WORKFLOW) {
					ContentLogBL.fail(content, "publish", "@{Contentcore.WorkflowContentPublishFailed}");
					workflowFlag = true;
					continue;
				}
				// The shared transaction is attached only after the workflow check, so skipped
				// items queue nothing.
				content.setTransaction(Current.getTransaction());
				content.offLine();
				// An error here does not skip the item, but any error text fails the request
				// before the commit.
				if (Errorx.hasError() && !Errorx.hasDealed()) {
					final String actionDetail = Errorx.getAllMessage();
					ContentLogBL.fail(content, "publish", actionDetail);
					errorSB.append(actionDetail);
					errorSB.append("\n");
				}
				contents.add(content);
			}
		}
		if (errorSB.length() > 0) {
			fail(errorSB.toString());
			return;
		}
		if (Current.getTransaction().commit()) {
			// Runs only after a successful commit, over every item that was taken offline.
			ContentBL.dealOffLine(contents, true);
			if (workflowFlag)
				success(Lang.get("Contentcore.WorkflowContentPublishFailed"));
			else
				success(Lang.get("Common.ExecuteSuccess"));
			for (IContent content : contents) {
				ContentLogBL.success(content, "offline", "@{Common.ExecuteSuccess}");
			}
		} else {
			final String actionDetail = Current.getTransaction().getExceptionMessage();
			for (IContent content : contents) {
				ContentLogBL.fail(content, "offline", actionDetail);
			}
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}
}
