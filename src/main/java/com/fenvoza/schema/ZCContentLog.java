/*
 * Holds one content action log row for DAO<ZCContentLog>: site, catalog, content, the action's
 * name, detail and result, and who added it and when. Long getters read 0 when unset. Their String
 * setters clear on input StringUtil.isNull accepts and otherwise parse, throwing
 * NumberFormatException on non-numeric text. Indexes are declared on SiteID with CatalogInnerCode,
 * and on ContentID.
 */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.util.Date;

/**
 * 内容操作日志
 */
@Table("ZCContentLog")
@Indexes("idx_contentlog1:SiteID,CatalogInnerCode;idx_contentlog2:ContentID")
public class ZCContentLog extends DAO<ZCContentLog> {
	/**
	 * 日志ID
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ID;

	/**
	 * 所在站点
	 */
	@Column(type = 7, mandatory = true)
	protected Long SiteID;

	/**
	 * 所在栏目
	 */
	@Column(type = 7)
	protected Long CatalogID;

	/**
	 * 栏目内部编码
	 */
	@Column(type = 1, length = 100)
	protected String CatalogInnerCode;

	/**
	 * 内容ID
	 */
	@Column(type = 7)
	protected Long ContentID;

	/**
	 * 操作
	 */
	@Column(type = 1, length = 50)
	protected String ActionName;

	/**
	 * 操作详情
	 */
	@Column(type = 1, length = 400)
	protected String ActionDetail;

	/**
	 * 操作结果
	 */
	@Column(type = 1, length = 2)
	protected String ActionResult;

	/**
	 * 添加人
	 */
	@Column(type = 1, length = 50)
	protected String AddUser;

	/**
	 * 添加时间
	 */
	@Column(type = 12)
	protected Date AddTime;

	/**
	 * 0 stands both for a log row whose key was never set and for a stored key of 0.
	 */
	public long getID() {
		if (ID == null) {
			return 0L;
		}
		return ID.longValue();
	}

	public void setID(long ID) {
		this.ID = new Long(ID);
	}

	/**
	 * Decimal text such as "57" becomes 57; text like "5x" throws before the assignment, so the
	 * previous ID stays.
	 */
	public void setID(String ID) {
		if (StringUtil.isNull(ID)) {
			this.ID = null;
			return;
		} else {
			this.ID = new Long(ID);
		}
	}

	public long getSiteID() {
		if (SiteID == null) {
			return 0L;
		}
		return SiteID.longValue();
	}

	public void setSiteID(long SiteID) {
		this.SiteID = new Long(SiteID);
	}

	public void setSiteID(String SiteID) {
		if (StringUtil.isNull(SiteID)) {
			this.SiteID = null;
			return;
		} else {
			this.SiteID = new Long(SiteID);
		}
	}

	/**
	 * CatalogID is not mandatory, so 0 here can mean that no catalog was recorded for the action.
	 */
	public long getCatalogID() {
		if (CatalogID == null) {
			return 0L;
		}
		return CatalogID.longValue();
	}

	public void setCatalogID(long CatalogID) {
		this.CatalogID = new Long(CatalogID);
	}

	public void setCatalogID(String CatalogID) {
		if (StringUtil.isNull(CatalogID)) {
			this.CatalogID = null;
			return;
		} else {
			this.CatalogID = new Long(CatalogID);
		}
	}

	/**
	 * CatalogInnerCode is kept beside CatalogID, and nothing here keeps the two consistent; it is
	 * the column idx_contentlog1 pairs with SiteID.
	 */
	public String getCatalogInnerCode() {
		return CatalogInnerCode;
	}

	public void setCatalogInnerCode(String CatalogInnerCode) {
		this.CatalogInnerCode = CatalogInnerCode;
	}

	public long getContentID() {
		if (ContentID == null) {
			return 0L;
		}
		return ContentID.longValue();
	}

	public void setContentID(long ContentID) {
		this.ContentID = new Long(ContentID);
	}

	public void setContentID(String ContentID) {
		if (StringUtil.isNull(ContentID)) {
			this.ContentID = null;
			return;
		} else {
			this.ContentID = new Long(ContentID);
		}
	}

	public String getActionName() {
		return ActionName;
	}

	public void setActionName(String ActionName) {
		this.ActionName = ActionName;
	}

	public String getActionDetail() {
		return ActionDetail;
	}

	public void setActionDetail(String ActionDetail) {
		this.ActionDetail = ActionDetail;
	}

	/**
	 * ActionResult is a two-character text column; any string is accepted here without checking.
	 */
	public String getActionResult() {
		return ActionResult;
	}

	public void setActionResult(String ActionResult) {
		this.ActionResult = ActionResult;
	}

	public String getAddUser() {
		return AddUser;
	}

	public void setAddUser(String AddUser) {
		this.AddUser = AddUser;
	}

	public Date getAddTime() {
		return AddTime;
	}

	/**
	 * Stores the caller's Date object itself, so later changes to it also change this row.
	 */
	public void setAddTime(Date AddTime) {
		this.AddTime = AddTime;
	}

	/**
	 * Null-like input clears the time; other text is parsed by DateUtil.parseDateTime and its
	 * result stored as returned.
	 */
	public void setAddTime(String AddTime) {
		if (StringUtil.isNull(AddTime)) {
			this.AddTime = null;
			return;
		} else {
			this.AddTime = DateUtil.parseDateTime(AddTime);
		}
	}

}
