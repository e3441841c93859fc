/*
 * Holds one pending operation row for DAO<ZCOperation>: its site, type, numeric status, a
 * parameter text and who added it when. The declared index leads with Status and then SiteID. Long
 * getters read 0 when unset, and the String setters clear on null-like input and otherwise parse.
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
 * 待执行操作
 */
@Table("ZCOperation")
@Indexes("idx_operation1:Status,SiteID")
public class ZCOperation extends DAO<ZCOperation> {
	/**
	 * 操作ID
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ID;

	/**
	 * 所在站点
	 */
	@Column(type = 7, mandatory = true)
	protected Long SiteID;

	/**
	 * 操作类型
	 */
	@Column(type = 1, length = 50)
	protected String Type;

	/**
	 * 状态
	 */
	@Column(type = 7)
	protected Long Status;

	/**
	 * 操作参数
	 */
	@Column(type = 1, length = 2000)
	protected String ConfigProps;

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
	 * Returns 0 while the key is null, the same as a stored key of 0.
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

	public String getType() {
		return Type;
	}

	public void setType(String Type) {
		this.Type = Type;
	}

	/**
	 * An unset status reads as 0, the same as a stored 0, so a fresh row with no status looks like
	 * status 0 to callers.
	 */
	public long getStatus() {
		if (Status == null) {
			return 0L;
		}
		return Status.longValue();
	}

	public void setStatus(long Status) {
		this.Status = new Long(Status);
	}

	/**
	 * Decimal text such as "2" gives 2; text like "done" throws NumberFormatException and keeps
	 * the previous status.
	 */
	public void setStatus(String Status) {
		if (StringUtil.isNull(Status)) {
			this.Status = null;
			return;
		} else {
			this.Status = new Long(Status);
		}
	}

	public String getConfigProps() {
		return ConfigProps;
	}

	/**
	 * ConfigProps holds up to 2000 characters of parameters; this class does not parse or check
	 * them.
	 */
	public void setConfigProps(String ConfigProps) {
		this.ConfigProps = ConfigProps;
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
