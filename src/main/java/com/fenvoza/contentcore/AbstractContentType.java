/*
 * Base content-type behaviour that reads, counts, moves, cleans, archives and takes offline
 * ZCContent rows whose ContentTypeID equals getExtendItemID(), plus an optional extension table
 * created through createExtendDAOInstance(). Loading goes through newContent() and
 * IContent.loadWithDAO, and the batch operations (clean, merge, archives, offLine) queue their
 * changes on a Transaction instead of writing directly. archives commits once per catalog, while
 * offLine collects every catalog's changes and commits them once at the end. The only instance
 * state is the optional LongTimeTask, which receives progress text and percentages from clean
 * through setCurrentInfo.
 */
package com.fenvoza.contentcore;

import com.fenvoza.contentcore.bl.CatalogBL;
import com.fenvoza.contentcore.bl.ContentBL;
import com.fenvoza.contentcore.bl.ContentLogBL;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.service.EventTypeService;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 内容模型的基础实现
 * 
 */
public abstract class AbstractContentType implements IContentType {
	private LongTimeTask ltt;

	/**
	 * Counts only this type's contents: a caller's clause beginning with "where" has that word
	 * replaced by " and " so it can follow the fixed ContentTypeID filter, e.g. "where
	 * CatalogID=?" becomes " and  CatalogID=?"; a clause without a leading "where" is appended
	 * as-is.
	 */
	public int getCount(Q wherePart) {

		Q qb = new Q("select count(1) from ZCContent where ContentTypeID=?", getExtendItemID());
		String whereSQL = wherePart.getSQL().trim();
		if (whereSQL.toLowerCase().startsWith("where")) {
			whereSQL = " and " + whereSQL.substring(5);
		}
		qb.append(whereSQL, wherePart.getParams().toArray());
		return qb.executeInt();
	}

	/**
	 * Reads one page of ZCContent rows; when an extension table exists, each row gets a fresh
	 * extension DAO that is filled by the same ID before both are handed to loadWithDAO. A null
	 * result set yields an empty list.
	 */
	public List<IContent> loadContents(int pageSize, int pageIndex, Q wherePart) {
		DAOSet<ZCContent> set = new ZCContent().query(wherePart, pageSize, pageIndex);
		List<IContent> list = new ArrayList<IContent>(pageSize);
		if (set != null) {
			if (hasExtendTable()) {
				DAO<?> extendDAO;
				IContent c;
				for (ZCContent content : set) {
					extendDAO = createExtendDAOInstance();
					extendDAO.setV("ID", content.getID());
					extendDAO.fill();
					// 装载内容
					c = newContent();
					c.loadWithDAO(content, extendDAO);
					list.add(c);
					extendDAO = createExtendDAOInstance();
				}
			} else {
				IContent c;
				for (ZCContent dao : set) {
					c = newContent();
					c.loadWithDAO(dao, null);
					list.add(c);
				}
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Lists backup rows in BZCContent that no longer have a live ZCContent row; the condition's
	 * SQL is appended right after the not-exists clause, so it needs to start with a connective
	 * such as "and".
	 */
	public DataTable loadDeleteContents(int pageSize, int pageIndex, Q condition) {
		Q qb = new Q("select distinct(ID), SiteID, CatalogID, CatalogInnerCode from BZCContent where not exists (select 1 from ZCContent where ZCContent.ID=BZCContent.ID)");
		qb.append(condition.getSQL());
		qb.getParams().addAll(condition.getParams());
		return qb.fetch();
	}

	/**
	 * Fills the main row by ID and loads it without an extension DAO.
	 */
	public IContent loadContent(long id) {
		IContent c = newContent();
		ZCContent dao = new ZCContent();
		dao.setID(id);
		dao.fill();
		c.loadWithDAO(dao, null);
		return c;
	}

	public IContent loadContent(ZCContent content, DAO<?> extendDAO) {
		IContent c = newContent();
		c.loadWithDAO(content, extendDAO);
		return c;
	}

	/**
	 * Queues deletion, with backup, of a catalog's contents, their copies (CopyType above 1 whose
	 * CopyID points at them) and their extension rows.
	 */
	public void clean(long catalogid, Transaction trans) {
		ZCCatalog catalog = CatalogUtil.getDAO(catalogid);
		Q q = new Q("where CatalogID=?", catalogid);
		int count = getCount(q);
		int pageSize = 100;
		// Pages are read from the highest index down to 0; with 250 rows and a page size of 100, i
		// starts at 2 and pages 2, 1, 0 are read, reporting 0, 100 and 200 done as 0, 40 and 80
		// percent.
		int i = count / pageSize;
		DAOSet<ZCContent> copys;
		while (count > 0 && i >= 0) {
			this.setCurrentInfo("正在清理栏目[" + catalog.getName() + "]的数据（" + ((count / pageSize - i) * 100) + "/" + count + "）", ((count / pageSize - i) * 100) * 100 / count);
			DAOSet<ZCContent> set = new ZCContent().query(new Q("where CatalogID=?", catalogid), pageSize, i--);
			for (ZCContent content : set) {
				copys = new ZCContent().query(new Q("where CopyType>? and CopyID=?", 1, content.getID()));
				trans.delete(copys);
			}
			trans.deleteAndBackup((set));
		}
		if (hasExtendTable()) {
			DAO<?> extendDAO = createExtendDAOInstance();
			// The exists query is read one page at a time for the pages counted above. It matches
			// extension rows whose ZCContent row is still in the catalog.
			for (int page = 0; page * pageSize < count; page++) {
				DAOSet<?> set = extendDAO.query(new Q("where  exists (select 1 from ZCContent where CatalogID=? and ID=" + extendDAO.table() + ".ID)", catalogid), pageSize, page);
				trans.deleteAndBackup(set);
			}
		}
	}

	public boolean canMix() {
		return true;
	}

	public void merge(ZCCatalog catalog, ZCCatalog targetCatalog, Transaction trans) {
		// Moves every content of the source catalog to the target, updating both the catalog ID
		// and the inner code; the update only runs when the transaction is committed.
		Q q = new Q("update ZCContent set CatalogID=? ,CatalogInnerCode=? where CatalogID=?", targetCatalog.getID(), targetCatalog.getInnerCode(), catalog.getID());
		trans.add(q);
		// 处理扩展表数据
		if (hasExtendTable()) {
			DAO<?> dao = createExtendDAOInstance();
			q = new Q("update " + dao.table());
			// The extension table is updated only when it has a CatalogID column, and
			// CatalogInnerCode is added only when that column also exists.
			if (dao.getColumn("CatalogID") != null) {
				q.append(" set CatalogID=?", targetCatalog.getID());
				if (dao.getColumn("CatalogInnerCode") != null) {
					q.append(",CatalogInnerCode=?", targetCatalog.getInnerCode());
				}
				q.append(" where CatalogID=?", catalog.getID());
				trans.add(q);
			}
		}
	}

	/**
	 * Archives contents in each catalog of this type whose configured ArchiveTimeType is between 1
	 * and 999 months, judged by PublishDate.
	 */
	public void archives() {
		// 只归档本内容模型的栏目
		DAOSet<ZCCatalog> set = new ZCCatalog().query(new Q(" where ContentType=?", this.getExtendItemID()));
		int archiveDate;
		Transaction trans = new Transaction();
		for (ZCCatalog dao : set) {
			archiveDate = PropertyUtil.parse(dao.getConfigProps()).getInt("ArchiveTimeType");
			if (archiveDate <= 0 || archiveDate > 999) {
				continue;
			}
			IContentType contentType = ContentTypeService.getContentType(dao.getContentType());
			// The cutoff is now minus the configured months; with ArchiveTimeType 6, contents
			// published six or more months ago match.
			Q qb = new Q("where catalogID=? and PublishDate <=?", dao.getID(), DateUtil.addMonth(new Date(), 0 - archiveDate));
			int total = contentType.getCount(qb);
			// All matching contents are loaded in one page by using the count as the page size.
			List<IContent> contents = contentType.loadContents(total, 0, qb);
			trans.setBackupMemo("ARCHIVE");
			for (IContent content : contents) {
				content.setTransaction(trans);
				content.archive();
			}
			// One transaction is reused: it is committed per catalog and cleared afterwards so the
			// next catalog starts empty, and success is logged only when the commit succeeds.
			if (trans.commit()) {
				for (IContent content : contents) {
					ContentLogBL.success(content.getContentDAO(), "archive", trans.getExceptionMessage());
				}
			}
			trans.clear();
		}

	}

	/**
	 * Takes offline contents whose DownlineDate has passed in every catalog of this type with
	 * OffLineEnable set, together with their copies and the link contents that redirect to them.
	 */
	public void offLine() {
		// 只下线本内容模型的栏目
		DAOSet<ZCCatalog> set = new ZCCatalog().query(new Q(" where ContentType=?", this.getExtendItemID()));
		String isOffLine;
		int total;
		// A single transaction, ID list and event payload are shared across all catalogs and
		// committed once after the loop.
		Transaction trans = new Transaction();
		List<IContent> contents = new ArrayList<IContent>();
		List<IContent> newContents = new ArrayList<IContent>();
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		for (ZCCatalog dao : set) {
			isOffLine = PropertyUtil.parse(dao.getConfigProps()).getString("OffLineEnable");
			if (!YesOrNo.isYes(isOffLine)) {
				continue;
			}
			IContentType contentType = ContentTypeService.getContentType(dao.getContentType());
			// Picks contents whose DownlineDate has passed and which are not already offline.
			Q qb = new Q("where catalogID=? and DownlineDate <=? and Status !=?", dao.getID(), new Date(), ContentStatus.OFFLINE);
			total = contentType.getCount(qb);
			if (total <= 0) {
				continue;
			}
			// The event's ContentType is taken from the first catalog that has contents to take
			// offline.
			if (!json.containsKey("ContentType")) {
				json.put("ContentType", dao.getContentType());
			}
			contents = contentType.loadContents(total, 0, qb);
			// Remembering the list size before this catalog's additions lets the loop below
			// process only the entries added for this catalog.
			int first = newContents.size();
			newContents.addAll(contents);
			for (IContent content : contents) {
				IContentType ct = ContentTypeService.getContentType(this.getExtendItemID());
				List<IContent> copyContents = ct.loadContents(0, 0, new Q("where CopyType>? and CopyID=?", 1, content.getID()));
				if (copyContents != null) {
					newContents.addAll(copyContents);
				}
				// Link contents are searched only for originals, meaning CopyType below 1 and
				// LinkFlag "No", by matching their RedirectURL against the content's internal URL.
				if (content.getContentDAO().getCopyType() < 1 && YesOrNo.isNo(content.getContentDAO().getLinkFlag())) {
					List<IContent> relativeList = ct.loadContents(0, 0, new Q("where LinkFlag=? and RedirectURL =?", "Y",
							InternalURLUtil.getInteralURL(content.getContentDAO().getCatalogID(), content.getID())));
					newContents.addAll(relativeList);
				}
			}
			for (IContent content : newContents.subList(first, newContents.size())) {
				// Status is read before offLine() runs, and only published contents go into the
				// event's ID list.
				if (content.getStatus() == ContentStatus.PUBLISHED) {
					array.add(content.getID());
				}
				content.setTransaction(trans);
				content.offLine();
			}

		}
		json.put("IDs", array);
		// The event, the follow-up handling and the logs for all collected contents happen only
		// after a successful commit.
		if (trans.commit()) {
			EventTypeService.put("com.fenvoza.cms.content.OffLine", json);
			ContentBL.dealOffLine(newContents, true);
			for (IContent content : newContents) {
				ContentLogBL.success(content.getContentDAO(), "offline", null);
			}
		}

	}

	public String getDetailPreviewURL() {
		return "content/preview";
	}

	public String getDetailInteractiveURL() {
		return "content/show";
	}

	public void setLongTimeTask(LongTimeTask ltt) {
		this.ltt = ltt;
	}

	/**
	 * Does nothing when no LongTimeTask has been set.
	 */
	public void setCurrentInfo(String info, int percent) {
		if (ltt != null) {
			ltt.setCurrentInfo(info);
			ltt.setPercent(percent);
		}
	}

	public List<ChildTab> getConfigURLList() {
		return CatalogBL.defaultConfigURLList();
	}

	public boolean isDetailTemplateMandatory() {
		return true;
	}
}
