/*
 * Holds one row of the ZCResources table as a DAO record whose table name and indexes come from
 * annotations: one index over SiteID and CatalogInnerCode, another over Path alone. ID is the
 * single primary-key column, and ID and SiteID are the mandatory ones. The Long and Date fields
 * start as null. Their getters report a null Long as 0, and their String setters either clear the
 * field or parse the text. The text fields pass through unchanged in both directions.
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
 * 资源
 */
@Table("ZCResources")
@Indexes("idx_resources1:SiteID,CatalogInnerCode;idx_resources2:Path")
public class ZCResources extends DAO<ZCResources> {
	/**
	 * 资源ID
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
	 * 资源类型
	 */
	@Column(type = 1, length = 20)
	protected String ResourceType;

	/**
	 * 文件名
	 */
	@Column(type = 1, length = 200)
	protected String Name;

	/**
	 * 原文件名
	 */
	@Column(type = 1, length = 200)
	protected String OldName;

	/**
	 * 文件路径
	 */
	@Column(type = 1, length = 400)
	protected String Path;

	/**
	 * 扩展名
	 */
	@Column(type = 1, length = 20)
	protected String Suffix;

	/**
	 * 文件大小
	 */
	@Column(type = 1, length = 20)
	protected String FileSize;

	/**
	 * 缩略图
	 */
	@Column(type = 1, length = 400)
	protected String LogoFile;

	/**
	 * 引用记录
	 */
	@Column(type = 1, length = 2000)
	protected String UsageLog;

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
	 * Returns 0 both for an unset ID and for a stored 0, so callers cannot tell the two apart from
	 * this value alone.
	 */
	public long getID() {
		if (ID == null) {
			return 0L;
		}
		return ID.longValue();
	}

	/**
	 * Boxes the primitive, so the field is not null after this call; setID(0) stores a real 0
	 * rather than clearing the key.
	 */
	public void setID(long ID) {
		this.ID = new Long(ID);
	}

	/**
	 * When StringUtil.isNull accepts the text, the key is cleared to null. Any other text is
	 * parsed by new Long, so "42" stores 42. Text such as "4x" throws NumberFormatException before
	 * the assignment and leaves the old value in place.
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
	 * Parses like setID(String) and follows Long's own rules, so "-5" stores -5 while " 5" with a
	 * space throws NumberFormatException.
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
	 * CatalogID is not mandatory, so null is an expected state here, yet this getter still reports
	 * it as 0.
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
	 * Clears CatalogID for text that StringUtil.isNull accepts; other text must parse as a long.
	 */
	public void setCatalogID(String CatalogID) {
		if (StringUtil.isNull(CatalogID)) {
			this.CatalogID = null;
			return;
		} else {
			this.CatalogID = new Long(CatalogID);
		}
	}

	public String getCatalogInnerCode() {
		return CatalogInnerCode;
	}

	public void setCatalogInnerCode(String CatalogInnerCode) {
		this.CatalogInnerCode = CatalogInnerCode;
	}

	public String getResourceType() {
		return ResourceType;
	}

	public void setResourceType(String ResourceType) {
		this.ResourceType = ResourceType;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getOldName() {
		return OldName;
	}

	public void setOldName(String OldName) {
		this.OldName = OldName;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String Path) {
		this.Path = Path;
	}

	public String getSuffix() {
		return Suffix;
	}

	public void setSuffix(String Suffix) {
		this.Suffix = Suffix;
	}

	/**
	 * FileSize is kept as text declared with length 20, not as a number, so no parsing and no 0
	 * default apply to it.
	 */
	public String getFileSize() {
		return FileSize;
	}

	public void setFileSize(String FileSize) {
		this.FileSize = FileSize;
	}

	public String getLogoFile() {
		return LogoFile;
	}

	public void setLogoFile(String LogoFile) {
		this.LogoFile = LogoFile;
	}

	public String getUsageLog() {
		return UsageLog;
	}

	public void setUsageLog(String UsageLog) {
		this.UsageLog = UsageLog;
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
	 * DateUtil.parseDateTime, and whatever it returns is stored as is.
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
