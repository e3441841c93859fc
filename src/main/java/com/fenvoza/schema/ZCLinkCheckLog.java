/*
 * Maps a row of the ZCLinkCheckLog table through the framework's DAO base, holding a site id,
 * platform id, type, optional catalog code and free-text detail, plus who added the record and
 * when. Long fields read as 0 when null and accept either a long or text parsed by new Long; the
 * date accepts a Date or text parsed by DateUtil.parseDateTime; string fields are stored as given.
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
 * 链接检查记录
 */
@Table("ZCLinkCheckLog")
@Indexes("")
public class ZCLinkCheckLog extends DAO<ZCLinkCheckLog> {
	/**
	 * Only primary-key column; boxed so it can be null, which getID reports as 0.
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ID;

	/**
	 * 所在站点
	 */
	@Column(type = 7, mandatory = true)
	protected Long SiteID;

	/**
	 * 所在平台ID
	 */
	@Column(type = 1, mandatory = true, length = 30)
	protected String PlatformID;

	/**
	 * 类型
	 */
	@Column(type = 1, mandatory = true, length = 30)
	protected String Type;

	/**
	 * 栏目编码
	 */
	@Column(type = 1, length = 200)
	protected String CatalogInnerCode;

	/**
	 * 详情
	 */
	@Column(type = 1, length = 2000)
	protected String Detail;

	/**
	 * 添加人
	 */
	@Column(type = 1, mandatory = true, length = 50)
	protected String AddUser;

	/**
	 * 添加时间
	 */
	@Column(type = 12, mandatory = true)
	protected Date AddTime;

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
	 * Text that StringUtil.isNull accepts clears the ID; other text goes to new Long, and
	 * non-numeric input throws NumberFormatException before the field changes.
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

	public String getPlatformID() {
		return PlatformID;
	}

	public void setPlatformID(String PlatformID) {
		this.PlatformID = PlatformID;
	}

	public String getType() {
		return Type;
	}

	public void setType(String Type) {
		this.Type = Type;
	}

	/**
	 * Declared with length 200, twice the 100 given to the same-named column in ZCContent.
	 */
	public String getCatalogInnerCode() {
		return CatalogInnerCode;
	}

	public void setCatalogInnerCode(String CatalogInnerCode) {
		this.CatalogInnerCode = CatalogInnerCode;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String Detail) {
		this.Detail = Detail;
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
	 * Null for text StringUtil.isNull accepts, otherwise DateUtil.parseDateTime decides the
	 * result, although the column is marked mandatory.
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
