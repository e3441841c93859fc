/*
 * Holds one row of the ZCSiteConfig table: a Value text stored under a composite primary key of
 * SiteID and Code, so each site has at most one row per code. SiteID reads as 0 when unset and is
 * cleared or parsed from text by its String setter.
 */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 站点配置项
 */
@Table("ZCSiteConfig")
@Indexes("")
public class ZCSiteConfig extends DAO<ZCSiteConfig> {
	/**
	 * 所在站点
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long SiteID;

	/**
	 * 配置代码
	 */
	@Column(type = 1, length = 100, mandatory = true, pk = true)
	protected String Code;

	/**
	 * 配置值
	 */
	@Column(type = 1, length = 2000)
	protected String Value;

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
	 * Text that StringUtil.isNull accepts clears SiteID; other text must parse as a long, or new
	 * Long throws NumberFormatException.
	 */
	public void setSiteID(String SiteID) {
		if (StringUtil.isNull(SiteID)) {
			this.SiteID = null;
			return;
		} else {
			this.SiteID = new Long(SiteID);
		}
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String Code) {
		this.Code = Code;
	}

	public String getValue() {
		return Value;
	}

	/**
	 * Value is optional and is stored exactly as given, null included.
	 */
	public void setValue(String Value) {
		this.Value = Value;
	}

}
