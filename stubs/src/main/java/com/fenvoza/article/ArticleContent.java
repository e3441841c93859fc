/* Stand-in for the host platform: the content plug-in (Article), its content. */
package com.fenvoza.article;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.bl.ContentBL;
import com.fenvoza.contentcore.bl.PublishBL;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.point.SiteGroupContentCopy;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.ContentMaxNo;
import com.fenvoza.contentcore.util.ContentUtil;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.collection.Executor;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.orm.DAOUtil;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.util.OrderUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;

import java.util.Date;
import java.util.List;

/**
 * An article: one ZCContent row. Changes are queued on the transaction given by setTransaction (else the current
 * request's), which the caller commits.
 */
public class ArticleContent implements IContent {
	private ZCContent dao;
	private Transaction trans;
	private final Mapx<String, Object> props = new Mapx<String, Object>();

	@Override
	public void loadWithDAO(ZCContent dao, DAO<?> extendDAO) {
		this.dao = dao;
	}

	@Override
	public void loadWithID(long id) {
		dao = new ZCContent();
		dao.setID(id);
		dao.fill();
	}

	@Override
	public void setTransaction(Transaction trans) {
		this.trans = trans;
	}

	private Transaction trans() {
		return trans != null ? trans : Current.getTransaction();
	}

	@Override
	public ZCContent getContentDAO() {
		return dao;
	}

	@Override
	public long getID() {
		return dao.getID();
	}

	@Override
	public long getSiteID() {
		return dao.getSiteID();
	}

	@Override
	public long getCatalogID() {
		return dao.getCatalogID();
	}

	@Override
	public String getContentTypeID() {
		return dao.getContentTypeID();
	}

	@Override
	public String getTitle() {
		return dao.getTitle();
	}

	@Override
	public long getStatus() {
		return dao.getStatus();
	}

	@Override
	public Date getPublishDate() {
		return dao.getPublishDate();
	}

	@Override
	public String getLogoFile() {
		return dao.getLogoFile();
	}

	/** An article has no body column: its summary is what gets indexed. */
	@Override
	public String getIndexingText() {
		return dao.getSummary();
	}

	@Override
	public boolean isMapping() {
		return dao.getCopyType() > 1;
	}

	@Override
	public boolean isLink() {
		return YesOrNo.isYes(dao.getLinkFlag());
	}

	@Override
	public boolean isExternalLink() {
		return isLink() && !InternalURLUtil.isInteralURL(dao.getRedirectURL());
	}

	@Override
	public IContent getSourceContent() {
		return dao.getCopyID() > 0 ? ContentBL.loadContent(dao.getCopyID()) : null;
	}

	@Override
	public Object getField(String name) {
		return getFields().get(name);
	}

	/** Every column, keys in any case; CopyID as its getter gives it (0, not null), since callers read it as a number. */
	@Override
	public Mapx<String, Object> getFields() {
		CaseIgnoreMapx<String, Object> fields = dao.toCaseIgnoreMapx();
		fields.put("CopyID", dao.getCopyID());
		return fields;
	}

	@Override
	public Mapx<String, String> getProperties() {
		return PropertyUtil.parse(dao.getConfigProps());
	}

	@Override
	public Object getProp(String key) {
		return props.get(key);
	}

	@Override
	public void setProp(String key, Object value) {
		props.put(key, value);
	}

	/** Sets the article (and its mapped copies) published and writes its pages. */
	@Override
	public void publish() {
		dao.setStatus(ContentStatus.PUBLISHED);
		if (dao.getPublishDate() == null) {
			dao.setPublishDate(new Date());
		}
		setStatusWithCopies();
		writePages();
	}

	/** Writes the article's page on each publish platform the article uses; a title link has none. */
	private void writePages() {
		if (!isLink()) {
			for (IPublishPlatform platform : PublishPlatformService.getUsedPublishPlatform(dao)) {
				PublishBL.publishContent(this, platform.getExtendItemID());
			}
		}
	}

	/** Queues the row's update and the same status for its mapped copies. */
	private void setStatusWithCopies() {
		trans().update(dao);
		trans().add(new Q("update ZCContent set Status=? where CopyType>? and CopyID=?", dao.getStatus(), 1, getID()));
	}

	/** Sets the article and its mapped copies offline; its page files go after the commit. */
	@Override
	public void offLine() {
		dao.setStatus(ContentStatus.OFFLINE);
		setStatusWithCopies();
		deletePagesAfterCommit();
	}

	@Override
	public void archive() {
		trans().add(backupQ(User.getUserName(), ContentBL.ARCHIVEBACKMEMO));
		dao.setStatus(ContentStatus.ARCHIVE);
		dao.setArchiveDate(new Date());
		trans().update(dao);
	}

	/** Backs the row up with the memo "Delete" (what the index rebuild looks for), deletes it and its page files. */
	@Override
	public void delete() {
		trans().add(backupQ(User.getUserName(), "Delete"));
		trans().delete(dao);
		deletePagesAfterCommit();
	}

	@Override
	public void backup(String operator, String memo) {
		trans().add(backupQ(operator, memo));
	}

	/** Copies the stored row into BZCContent with its own operator and memo (the transaction's memo is shared). */
	private Q backupQ(String operator, String memo) {
		String columns = String.join(",", dao.toMapx().keySet());
		return new Q("insert into BZCContent (" + columns + ",BackupNo,BackupOperator,BackupTime,BackupMemo) select " + columns
				+ ",?,?,?,? from ZCContent where ID=?", String.valueOf(DAOUtil.getBackupNo()), operator, new Date(), memo, getID());
	}

	/** The page files are found now, while the catalog is there (a site or catalog delete removes it in the same transaction). */
	private void deletePagesAfterCommit() {
		final List<String> files = ContentUtil.getContentStaticFiles(dao);
		trans().addExecutor(new Executor() {
			@Override
			public boolean execute() {
				for (String file : files) {
					FileUtil.delete(file);
				}
				return true;
			}
		});
	}

	/**
	 * A new row in the target catalog pointing at the source (CopyType/CopyID). An independent copy (1) starts as a
	 * draft; a mapping or link copy keeps the source's status, as its values are read from the source.
	 */
	@Override
	public void copy(ZCCatalog targetCatalog, int copyType) {
		ZCContent copy = (ZCContent) dao.clone();
		copy.setID(ContentMaxNo.getMaxID());
		copy.setSiteID(targetCatalog.getSiteID());
		copy.setCatalogID(targetCatalog.getID());
		copy.setCatalogInnerCode(targetCatalog.getInnerCode());
		copy.setTopCatalog(targetCatalog.getInnerCode().substring(0, 6));
		copy.setCopyType(copyType);
		copy.setCopyID(isMapping() ? dao.getCopyID() : getID());
		copy.setOrderFlag(OrderUtil.getDefaultOrder());
		copy.setTopFlag(0);
		copy.setTopDate((Date) null);
		copy.setHitCount(0);
		copy.setAddUser(User.getUserName());
		copy.setAddTime(new Date());
		if (copyType == 1) {
			copy.setStatus(ContentStatus.DRAFT);
			copy.setPublishDate((Date) null);
		}
		trans().insert(copy);
		ExtendManager.invoke(SiteGroupContentCopy.ID, targetCatalog, copyType, this);
	}

	/** Moves the row; after the commit a published article's pages leave the old catalog's folder for the new one's. */
	@Override
	public void move(ZCCatalog targetCatalog) {
		deletePagesAfterCommit();
		dao.setSiteID(targetCatalog.getSiteID());
		dao.setCatalogID(targetCatalog.getID());
		dao.setCatalogInnerCode(targetCatalog.getInnerCode());
		dao.setTopCatalog(targetCatalog.getInnerCode().substring(0, 6));
		trans().update(dao);
		if (getStatus() == ContentStatus.PUBLISHED) {
			trans().addExecutor(new Executor() {
				@Override
				public boolean execute() {
					writePages();
					return true;
				}
			});
		}
	}

	@Override
	public void setTop(Date topDate) {
		dao.setTopFlag(1);
		dao.setTopDate(topDate);
		trans().update(dao);
	}

	@Override
	public void cancelTop() {
		dao.setTopFlag(0);
		dao.setTopDate((Date) null);
		trans().update(dao);
	}
}
