/*
 * Manages notes attached to a content item: `noteDataBind` lists them, newest first, for one
 * content type and ID, while `save`, `add` and `del` edit, create and remove them. The write
 * methods are permission-checked against the request's CatalogID, and `save` and `del` also
 * require each note's stored CatalogID to match it. `add` and `del` resolve the content through
 * its content type before committing, so that a content log entry can be written for success or
 * failure afterwards.
 */
package com.fenvoza.contentcore.ui.contentEditor;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.bl.ContentLogBL;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContentNote;

import java.util.Date;

/**
 * 
 * 功能：内容批注
 * 
 */
@Alias("ContentNote")
public class ContentNoteUI extends UIFacade {

	@Priv()
	public void noteDataBind(DataGridAction dga) {
		long contentID = $L("ContentID");
		String contentType = $V("ContentType");
		// One Q serves both the total count and the page fetch, so the pager and the rows share
		// the same filter and ordering.
		Q qb = new Q("select * from ZCContentNote where ContentType=? and ContentID=? order by addtime desc", contentType, contentID);

		dga.setTotal(qb);
		DataTable dt = qb.fetch(dga.getPageSize(), dga.getPageIndex());

		dga.bindData(dt);
	}

	@Priv("com.fenvoza.cms.Catalog.Content.Edit.${CatalogID}")
	public void save() {
		long id = $L("ID");
		if (id == 0) {
			fail(Lang.get("Common.InvalidID"));

			return;
		}
		ZCContentNote note = new ZCContentNote();
		note.setID(id);
		// The request's CatalogID is what `@Priv` checks, so a note from another catalog is
		// rejected here as an invalid ID instead of being edited under the wrong permission.
		if (!note.fill() || note.getCatalogID() != $L("CatalogID")) {
			fail(Lang.get("Common.InvalidID"));

			return;
		}

		// Uses the request's shared transaction, unlike `add` and `del`, which build their own.
		Transaction trans = Current.getTransaction();
		// The text is HTML-encoded before storing, and unlike `add` no emptiness or length limit
		// is applied here.
		note.setDetail(StringUtil.htmlEncode($V("Content")));
		note.setModifyTime(new Date());
		note.setModifyUser(User.getUserName());

		// 2: update
		trans.add(note, 2);
		if (trans.commit()) {
			success(Lang.get("Common.SaveSuccess"));
		} else {
			fail(Lang.get("Common.SaveFailed"));
		}
	}

	@Priv("com.fenvoza.cms.Catalog.Content.Edit.${CatalogID}")
	public void add() {
		long contentID = $L("ContentID");
		if (contentID == 0) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		long catalogID = $L("CatalogID");

		String content = $V("Content");
		if (StringUtil.isEmpty(content)) {
			fail(Lang.get("Contentcore.ConetentCantEmpty"));
			return;
		}
		// The 125-character limit is checked before encoding, so the stored text can be longer;
		// for example, a single "<" counts as 1 character but is stored as "&lt;".
		if (StringUtil.isNotEmpty(content) && content.length() > 125) {
			fail(Lang.get("Contentcore.NoteTooLong"));
			return;
		}
		content = StringUtil.htmlEncode(content);

		Transaction trans = new Transaction();
		// Site, catalog ID and inner code come from the catalog record, not from request fields.
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
		ZCContentNote note = new ZCContentNote();
		note.setID(NoUtil.getMaxID("ZCContentNoteID"));
		note.setContentType($V("ContentType"));
		note.setContentID(contentID);
		note.setSiteID(catalog.getSiteID());
		note.setCatalogID(catalog.getID());
		note.setCatalogInnerCode(catalog.getInnerCode());
		note.setDetail(content);
		note.setAddUser(User.getUserName());
		note.setAddTime(new Date());
		// 1: insert
		trans.add(note, 1);

		// The content is loaded only for logging; if the type is not found, the note is still
		// saved but no log entry is written.
		IContentType ctype = ContentTypeService.getContentType(note.getContentType(), catalog.getSiteID());
		IContent c = null;
		if (ctype != null) {
			c = ctype.loadContent(note.getContentID());
		}
		if (trans.commit()) {
			success(Lang.get("Common.ExecuteSuccess"));
			if (c != null) {
				ContentLogBL.success(c, "note", "@{Contentcore.AddAnnotation}");
			}
		} else {
			if (c != null) {
				// The transaction's own error text goes into the content log, while the user only
				// sees the generic failure message.
				final String actionDetail = trans.getExceptionMessage();
				ContentLogBL.fail(c, "note", actionDetail);
			}
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}

	@Priv("com.fenvoza.cms.Catalog.Content.Edit.${CatalogID}")
	public void del() {
		String ids = $V("IDs");
		if (!StringUtil.checkID(ids)) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}

		// Only notes whose ID is listed and whose CatalogID matches the request are selected;
		// listed IDs from other catalogs are left out without an error.
		DAOSet<ZCContentNote> set = new ZCContentNote().query(new Q().where().in("id", ids).and().eq("CatalogID", $L("CatalogID")));

		Transaction trans = new Transaction();
		// The deletion is only queued; nothing is removed until the commit below.
		trans.deleteAndBackup(set);

		// 日志
		long contentID = $L("ContentID");
		String contenttype = $V("ContentType");
		IContentType ctype = null;
		IContent c = null;
		// Logging happens only when at least one note matched and both ContentID and ContentType
		// were sent; the type is resolved against the current site, whereas `add` uses the
		// catalog's site.
		if (set != null && set.size() > 0 && contentID != 0 && StringUtil.isNotEmpty(contenttype)) {
			ctype = ContentTypeService.getContentType(contenttype, SiteBL.getCurrentSite());
			if (ctype != null) {
				c = ctype.loadContent(contentID);
			}
		}

		if (trans.commit()) {
			success(Lang.get("Common.ExecuteSuccess"));
			if (c != null) {
				ContentLogBL.success(c, "note", "删除批注");
			}
		} else {
			if (c != null) {
				final String actionDetail = trans.getExceptionMessage();
				ContentLogBL.fail(c, "note", actionDetail);
			}
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}
}
