/*
 * Holds one row of the ZCSite table as a DAO record, indexed on ParentID. ID is the single
 * primary-key column, and ID and Name are mandatory. ID, ParentID and OrderFlag are boxed Longs
 * that read as 0 when unset, and the two times are Dates parsed from text by their String setters.
 * The test Fixture fills one by setting the ID from NoUtil, the name, path, URL, ParentID 0,
 * OrderFlag, add user, add time and index template, then adds it to a Transaction and commits.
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
 * 站点
 */
@Table("ZCSite")
@Indexes("idx_site1:ParentID")
public class ZCSite extends DAO<ZCSite> {
	/**
	 * 站点ID
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ID;

	/**
	 * 父站点ID
	 */
	@Column(type = 7)
	protected Long ParentID;

	/**
	 * 站点名称
	 */
	@Column(type = 1, length = 100, mandatory = true)
	protected String Name;

	/**
	 * 站点目录
	 */
	@Column(type = 1, length = 100)
	protected String Path;

	/**
	 * 站点地址
	 */
	@Column(type = 1, length = 200)
	protected String URL;

	/**
	 * 所属机构
	 */
	@Column(type = 1, length = 40)
	protected String BranchInnerCode;

	/**
	 * 站点简介
	 */
	@Column(type = 1, length = 1000)
	protected String Info;

	/**
	 * 语言
	 */
	@Column(type = 1, length = 20)
	protected String Language;

	/**
	 * 站点图片
	 */
	@Column(type = 1, length = 200)
	protected String LogoFile;

	/**
	 * 首页模板
	 */
	@Column(type = 1, length = 200)
	protected String IndexTemplate;

	/**
	 * 排序字段
	 */
	@Column(type = 7)
	protected Long OrderFlag;

	/**
	 * 站点属性
	 */
	@Column(type = 1, length = 4000)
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
	 * Reports an unset ID as 0, so a site whose ID was never set cannot be told from one stored
	 * with ID 0.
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
	 * Text that StringUtil.isNull accepts clears the ID; "17" stores 17, and "abc" throws
	 * NumberFormatException with the field unchanged.
	 */
	public void setID(String ID) {
		if (StringUtil.isNull(ID)) {
			this.ID = null;
			return;
		} else {
			this.ID = new Long(ID);
		}
	}

	/**
	 * Returns 0 both when ParentID is unset and when it was set to 0, as Fixture does for each
	 * site it creates, so comparing with 0 treats the two cases the same.
	 */
	public long getParentID() {
		if (ParentID == null) {
			return 0L;
		}
		return ParentID.longValue();
	}

	public void setParentID(long ParentID) {
		this.ParentID = new Long(ParentID);
	}

	/**
	 * Clears or parses the parent ID in the same way as setID(String).
	 */
	public void setParentID(String ParentID) {
		if (StringUtil.isNull(ParentID)) {
			this.ParentID = null;
			return;
		} else {
			this.ParentID = new Long(ParentID);
		}
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String Path) {
		this.Path = Path;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getBranchInnerCode() {
		return BranchInnerCode;
	}

	public void setBranchInnerCode(String BranchInnerCode) {
		this.BranchInnerCode = BranchInnerCode;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String Info) {
		this.Info = Info;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String Language) {
		this.Language = Language;
	}

	public String getLogoFile() {
		return LogoFile;
	}

	public void setLogoFile(String LogoFile) {
		this.LogoFile = LogoFile;
	}

	public String getIndexTemplate() {
		return IndexTemplate;
	}

	public void setIndexTemplate(String IndexTemplate) {
		this.IndexTemplate = IndexTemplate;
	}

	/**
	 * OrderFlag is not mandatory, so it reads as 0 here until set; Fixture fills it from
	 * OrderUtil.getDefaultOrder().
	 */
	public long getOrderFlag() {
		if (OrderFlag == null) {
			return 0L;
		}
		return OrderFlag.longValue();
	}

	public void setOrderFlag(long OrderFlag) {
		this.OrderFlag = new Long(OrderFlag);
	}

	/**
	 * Text form of the order value, cleared or parsed like the other Long columns.
	 */
	public void setOrderFlag(String OrderFlag) {
		if (StringUtil.isNull(OrderFlag)) {
			this.OrderFlag = null;
			return;
		} else {
			this.OrderFlag = new Long(OrderFlag);
		}
	}

	public String getConfigProps() {
		return ConfigProps;
	}

	/**
	 * ConfigProps is one text value declared with length 4000; this setter stores it with no check
	 * on length or format.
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
	 * Text that StringUtil.isNull accepts clears AddTime; other text is handed to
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
	 * Same clear-or-parse rule as setAddTime(String), applied to ModifyTime.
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
