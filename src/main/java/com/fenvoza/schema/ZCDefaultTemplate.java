/*
 * Holds one default template row for DAO<ZCDefaultTemplate>, keyed by the three primary key
 * columns SiteID, PlatformID and ContentType. A site therefore has at most one list and detail
 * template pair for each platform and content type. The rest of the row records who added and
 * modified it and when.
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
 * 默认模板
 */
@Table("ZCDefaultTemplate")
@Indexes("")
public class ZCDefaultTemplate extends DAO<ZCDefaultTemplate> {
	/**
	 * 所在站点
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long SiteID;

	/**
	 * 发布平台
	 */
	@Column(type = 1, length = 30, mandatory = true, pk = true)
	protected String PlatformID;

	/**
	 * 内容类型
	 */
	@Column(type = 1, length = 50, mandatory = true, pk = true)
	protected String ContentType;

	/**
	 * 列表页模板
	 */
	@Column(type = 1, length = 200)
	protected String ListTemplate;

	/**
	 * 详细页模板
	 */
	@Column(type = 1, length = 200)
	protected String DetailTemplate;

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
	 * 修改人
	 */
	@Column(type = 1, length = 50)
	protected String ModifyUser;

	/**
	 * 修改时间
	 */
	@Column(type = 12)
	protected Date ModifyTime;

	/**
	 * Part of the key; reads 0 when unset, so a row built without a site cannot be told from site
	 * 0.
	 */
	public long getSiteID() {
		if (SiteID == null) {
			return 0L;
		}
		return SiteID.longValue();
	}

	public void setSiteID(long SiteID) {
		this.SiteID = new Long(SiteID);
	}

	/**
	 * Null-like input clears the site; other text must be a decimal long or NumberFormatException
	 * is thrown and the old value kept.
	 */
	public void setSiteID(String SiteID) {
		if (StringUtil.isNull(SiteID)) {
			this.SiteID = null;
			return;
		} else {
			this.SiteID = new Long(SiteID);
		}
	}

	/**
	 * PlatformID and ContentType are key columns held as plain strings; their setters accept null
	 * although both columns are mandatory.
	 */
	public String getPlatformID() {
		return PlatformID;
	}

	public void setPlatformID(String PlatformID) {
		this.PlatformID = PlatformID;
	}

	public String getContentType() {
		return ContentType;
	}

	public void setContentType(String ContentType) {
		this.ContentType = ContentType;
	}

	/**
	 * List and detail template paths allow 200 characters each and are stored without checking.
	 */
	public String getListTemplate() {
		return ListTemplate;
	}

	public void setListTemplate(String ListTemplate) {
		this.ListTemplate = ListTemplate;
	}

	public String getDetailTemplate() {
		return DetailTemplate;
	}

	public void setDetailTemplate(String DetailTemplate) {
		this.DetailTemplate = DetailTemplate;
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

	public String getModifyUser() {
		return ModifyUser;
	}

	public void setModifyUser(String ModifyUser) {
		this.ModifyUser = ModifyUser;
	}

	public Date getModifyTime() {
		return ModifyTime;
	}

	public void setModifyTime(Date ModifyTime) {
		this.ModifyTime = ModifyTime;
	}

	/**
	 * Same rule as setAddTime(String), applied to the modify time.
	 */
	public void setModifyTime(String ModifyTime) {
		if (StringUtil.isNull(ModifyTime)) {
			this.ModifyTime = null;
			return;
		} else {
			this.ModifyTime = DateUtil.parseDateTime(ModifyTime);
		}
	}

}
