/*
 * Holds one row of the ZCTemplate table as a DAO record, with one index over SiteID, PlatformID
 * and FileName. ID is the single primary-key column, and SiteID, FileName, Name and TemplateType
 * are also marked mandatory. ID, SiteID and FileSize are boxed Longs that read as 0 when unset.
 * The add and modify times are Dates, which their getters return as stored, null included. Each
 * String setter for these either clears the field or parses the text.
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
 * 模板
 */
@Table("ZCTemplate")
@Indexes("idx_template1:SiteID,PlatformID,FileName")
public class ZCTemplate extends DAO<ZCTemplate> {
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
	 * 文件名
	 */
	@Column(type = 1, length = 200, mandatory = true)
	protected String FileName;

	/**
	 * 模板名称
	 */
	@Column(type = 1, length = 100, mandatory = true)
	protected String Name;

	/**
	 * 模板类型
	 */
	@Column(type = 1, length = 50, mandatory = true)
	protected String TemplateType;

	/**
	 * 文件大小
	 */
	@Column(type = 7)
	protected Long FileSize;

	/**
	 * 是否锁定
	 */
	@Column(type = 1, length = 2)
	protected String IsLock;

	/**
	 * 模板内容
	 */
	@Column(type = 10)
	protected String Versions;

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
	 * An unset ID reads as 0, the same as a stored 0.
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
	 * Text that StringUtil.isNull accepts clears the ID; other text must parse as a long, or new
	 * Long throws before the field changes.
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

	/**
	 * Clears or parses SiteID the same way as setID(String).
	 */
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

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String FileName) {
		this.FileName = FileName;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getTemplateType() {
		return TemplateType;
	}

	public void setTemplateType(String TemplateType) {
		this.TemplateType = TemplateType;
	}

	/**
	 * Unlike ZCResources, FileSize here is a Long, so an unset size reads as 0 and cannot be told
	 * from a stored size of 0 through this getter.
	 */
	public long getFileSize() {
		if (FileSize == null) {
			return 0L;
		}
		return FileSize.longValue();
	}

	public void setFileSize(long FileSize) {
		this.FileSize = new Long(FileSize);
	}

	/**
	 * Text such as "2048" stores 2048; text that StringUtil.isNull accepts clears the size;
	 * non-numeric text throws NumberFormatException.
	 */
	public void setFileSize(String FileSize) {
		if (StringUtil.isNull(FileSize)) {
			this.FileSize = null;
			return;
		} else {
			this.FileSize = new Long(FileSize);
		}
	}

	public String getIsLock() {
		return IsLock;
	}

	/**
	 * IsLock is free text declared with length 2; no value is checked here, so any flag string a
	 * caller passes is kept.
	 */
	public void setIsLock(String IsLock) {
		this.IsLock = IsLock;
	}

	public String getVersions() {
		return Versions;
	}

	/**
	 * Versions is read and written as a single String with no length stated on its column, stored
	 * without change.
	 */
	public void setVersions(String Versions) {
		this.Versions = Versions;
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
	 * Text that StringUtil.isNull accepts clears AddTime; other text goes to
	 * DateUtil.parseDateTime and its result is stored.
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
	 * Same clear-or-parse rule as setAddTime(String), applied to the modification time.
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
