/*
 * Holds one interactive template record for DAO<ZCInteractiveTemplate>: a numeric ID key, the site
 * and platform it belongs to, a Code and a Template file path, plus who added it and when. SiteID
 * and PlatformID are indexed together. Long getters read 0 when unset, and the String setters
 * clear on null-like input and otherwise parse.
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
 * 互动模板
 */
@Table("ZCInteractiveTemplate")
@Indexes("idx_interactivetemplate1:SiteID,PlatformID")
public class ZCInteractiveTemplate extends DAO<ZCInteractiveTemplate> {
	/**
	 * 模板ID
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ID;

	/**
	 * 所在站点
	 */
	@Column(type = 7, mandatory = true)
	protected Long SiteID;

	/**
	 * 发布平台
	 */
	@Column(type = 1, length = 30)
	protected String PlatformID;

	/**
	 * 模板代码
	 */
	@Column(type = 1, length = 100)
	protected String Code;

	/**
	 * 模板文件
	 */
	@Column(type = 1, length = 200)
	protected String Template;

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
	 * 0 stands both for an unset key and a stored key of 0.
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
	 * Decimal text such as "8" gives 8; anything else throws NumberFormatException before the
	 * field changes.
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
	 * PlatformID is not mandatory here, unlike in ZCDefaultTemplate, so it can stay null.
	 */
	public String getPlatformID() {
		return PlatformID;
	}

	public void setPlatformID(String PlatformID) {
		this.PlatformID = PlatformID;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String Code) {
		this.Code = Code;
	}

	public String getTemplate() {
		return Template;
	}

	/**
	 * Template holds a file path of up to 200 characters, stored as given.
	 */
	public void setTemplate(String Template) {
		this.Template = Template;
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
	 * Null-like input clears the time; other text goes to DateUtil.parseDateTime and its result is
	 * stored as returned.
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
