/*
 * Builds the catalog rows for a tree view from filter settings held in bean fields. loadTreeTable
 * turns siteID, parentID, visibility, type, content type and keyword into one Q query and stores
 * its unfiltered match count in total. It then fetches the rows by OrderFlag and passes them
 * through CatalogUtil.filterCatalogPriv. Each remaining row gets an icon, an internal link and a
 * publish-permission flag. The setters must be called before loadTreeTable, and pageSize and
 * pageIndex are only stored, never read by the query.
 */
package com.fenvoza.contentcore.util;

import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.item.CatalogTreeLevel;
import com.fenvoza.contentcore.item.ShowHiddenCatalog;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.schema.ZCCatalog;

/**
 * 栏目树对象
 */
public class CatalogTree {
	/** 父栏目ID */
	private long parentID;
	/** 站点ID,必须 */
	private long siteID;
	/** 栏目类别：默认为全部 */
	private String type;
	/** 栏目类型 */
	private String contentType;
	private String searchKeyWord;
	private boolean privCheck = true;
	private int pageSize;
	private int pageIndex;
	private int total;
	private String showHiddenCatalog;

	/**
	 * adminFlag is passed to filterCatalogPriv, where it picks which catalog privilege each row
	 * must pass.
	 */
	public DataTable loadTreeTable(boolean adminFlag) {
		Q q = new Q().select(
				new String[] { "ID,ParentID,InnerCode,Path,Name,Alias,ContentType,Type,VisibleFlag,ChildCount,Total,Status,OrderFlag" })
				.from(new String[] { "ZCCatalog" }).where("1", Integer.valueOf(1));
		if (ObjectUtil.notEmpty(Long.valueOf(siteID))) {
			q.and().eq("SiteID", Long.valueOf(siteID));
		}
		// An empty value is replaced by the configured default and kept on this object, so later
		// calls reuse it instead of reading the configuration again.
		if (StringUtil.isEmpty(showHiddenCatalog)) {
			showHiddenCatalog = ShowHiddenCatalog.getValue();
		}
		if (YesOrNo.isNo(showHiddenCatalog)) {
			q.and().eq("VisibleFlag", "Y");
		}
		long level = CatalogTreeLevel.getValue();
		// A non-zero parentID must name a catalog in the cache, because getDAO's result is used
		// directly. Rows are then limited to strict descendants through the parent's InnerCode
		// prefix, and the parent row itself is excluded.
		if (ObjectUtil.notEmpty(Long.valueOf(parentID))) {
			ZCCatalog parent = CatalogUtil.getDAO(parentID);
			String parentInnerCode = parent.getInnerCode();
			q.and().likeRight("InnerCode", parentInnerCode);
			q.and().ne("InnerCode", parentInnerCode);
			level = parent.getTreeLevel() + 1;
		}
		// Keeps at most two levels under the start. For example, a parent at TreeLevel 2 sets
		// level to 3, so only rows with TreeLevel below 5 (levels 3 and 4) pass.
		q.and().lt("TreeLevel", Long.valueOf(level + 2));
		if (ObjectUtil.notEmpty(type)) {
			q.and().in("Type", type);
		}
		if (ObjectUtil.notEmpty(contentType)) {
			q.and().eq("ContentType", contentType);
		}
		if (ObjectUtil.notEmpty(searchKeyWord)) {
			q.and().like("Name", searchKeyWord);
		}
		// Counted before the privilege filter, so total can be larger than the number of rows
		// returned.
		total = DBUtil.getCount(q);
		q.orderby("OrderFlag");
		DataTable dt = q.fetch();
		dt.insertColumn("Icon");
		// Icon is added before filtering and Link and HasCatalogPublishPriv after it, so the last
		// two are only filled for rows that survive the filter.
		dt = CatalogUtil.filterCatalogPriv(dt, siteID, contentType, adminFlag, privCheck);
		dt.insertColumn("Link");
		dt.insertColumn("HasCatalogPublishPriv");
		for (DataRow dr : dt) {
			IContentType ct = ContentTypeService.getContentType(dr.getString("ContentType"), siteID);
			dr.set("Icon", ct.getCatalogIcon());
			dr.set("Link", InternalURLUtil.getInteralURL(dr.getLong("ID")));
			// The publish flag is checked for every row, even when privCheck is false.
			if (PrivCheck.check("com.fenvoza.cms.Catalog.Publish." + dr.getString("ID"))) {
				dr.set("HasCatalogPublishPriv", true);
			} else {
				dr.set("HasCatalogPublishPriv", false);
			}
		}
		return dt;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the searchKeyWord
	 */
	public String getSearchKeyWord() {
		return searchKeyWord;
	}

	/**
	 * @param searchKeyWord
	 *            the searchKeyWord to set
	 */
	public void setSearchKeyWord(String searchKeyWord) {
		this.searchKeyWord = searchKeyWord;
	}

	/**
	 * @return the parentID
	 */
	public long getParentID() {
		return parentID;
	}

	/**
	 * @param parentID
	 *            the parentID to set
	 */
	public void setParentID(long parentID) {
		this.parentID = parentID;
	}

	/**
	 * @return the siteID
	 */
	public long getSiteID() {
		return siteID;
	}

	/**
	 * @param siteID
	 *            the siteID to set
	 */
	public void setSiteID(long siteID) {
		this.siteID = siteID;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the privCheck
	 */
	public boolean isPrivCheck() {
		return privCheck;
	}

	/**
	 * @param privCheck
	 *            the privCheck to set
	 */
	public void setPrivCheck(boolean privCheck) {
		this.privCheck = privCheck;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * @return the showHiddenCatalog
	 */
	public String getShowHiddenCatalog() {
		return showHiddenCatalog;
	}

	/**
	 * @param showHiddenCatalog
	 *            the showHiddenCatalog to set
	 */
	public void setShowHiddenCatalog(String showHiddenCatalog) {
		this.showHiddenCatalog = showHiddenCatalog;
	}
}
