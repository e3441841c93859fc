/*
 * Holds per-platform settings for a site or one of its catalogs for DAO<ZCPlatformProperty>, keyed
 * by SiteID, PlatformID and CatalogID. A CatalogID of 0 stands for the site itself. Each row
 * carries index, list and detail template paths and a Properties text, plus add and modify stamps.
 * Long getters return 0 when unset, and the String setters clear on input StringUtil.isNull
 * accepts and otherwise parse.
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
 * 栏目发布平台属性
 */
@Table("ZCPlatformProperty")
@Indexes("idx_platformproperty1:SiteID,PlatformID,CatalogInnerCode")
public class ZCPlatformProperty extends DAO<ZCPlatformProperty> {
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
	 * 所在栏目，0为站点
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long CatalogID;

	/**
	 * 栏目内部编码
	 */
	@Column(type = 1, length = 100)
	protected String CatalogInnerCode;

	/**
	 * 首页模板
	 */
	@Column(type = 1, length = 200)
	protected String IndexTemplate;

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
	 * 平台属性
	 */
	@Column(type = 1, length = 2000)
	protected String Properties;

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
	 * Part of the key; an unset site reads as 0 like any other unset Long column here.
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

	public void setSiteID(String SiteID) {
		if (StringUtil.isNull(SiteID)) {
			this.SiteID = null;
			return;
		} else {
			this.SiteID = new Long(SiteID);
		}
	}

	public String getPlatformID() {
		return PlatformID;
	}

	public void setPlatformID(String PlatformID) {
		this.PlatformID = PlatformID;
	}

	/**
	 * Because 0 marks the site-level row, an unset CatalogID read through this getter looks
	 * exactly like a site row.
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

	/**
	 * Null-like input sets the field to null rather than 0, although the getter then still returns
	 * 0; other text must be a decimal long or NumberFormatException is thrown.
	 */
	public void setCatalogID(String CatalogID) {
		if (StringUtil.isNull(CatalogID)) {
			this.CatalogID = null;
			return;
		} else {
			this.CatalogID = new Long(CatalogID);
		}
	}

	/**
	 * CatalogInnerCode is in idx_platformproperty1 with SiteID and PlatformID but is not part of
	 * the key; nothing here derives it from CatalogID.
	 */
	public String getCatalogInnerCode() {
		return CatalogInnerCode;
	}

	public void setCatalogInnerCode(String CatalogInnerCode) {
		this.CatalogInnerCode = CatalogInnerCode;
	}

	/**
	 * The three template paths allow 200 characters each and are stored without checking.
	 */
	public String getIndexTemplate() {
		return IndexTemplate;
	}

	public void setIndexTemplate(String IndexTemplate) {
		this.IndexTemplate = IndexTemplate;
	}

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

	public String getProperties() {
		return Properties;
	}

	/**
	 * Properties holds up to 2000 characters; this class treats it as opaque text.
	 */
	public void setProperties(String Properties) {
		this.Properties = Properties;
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
