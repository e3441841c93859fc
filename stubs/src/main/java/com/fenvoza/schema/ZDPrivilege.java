/* Stand-in for the host platform: platform table ZDPrivilege. */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.util.Date;

/**
 * 权限：所有者的权限项
 */
@Table("ZDPrivilege")
@Indexes("")
public class ZDPrivilege extends DAO<ZDPrivilege> {
	/**
	 * 所有者类型：U-用户，R-角色，B-机构
	 */
	@Column(type = 1, length = 1, mandatory = true, pk = true)
	protected String OwnerType;

	/**
	 * 用户名、角色编码或机构内部编码
	 */
	@Column(type = 1, length = 200, mandatory = true, pk = true)
	protected String Owner;

	/**
	 * 权限项，逗号分隔
	 */
	@Column(type = 10)
	protected String Privs;

	/**
	 * 添加时间
	 */
	@Column(type = 12)
	protected Date AddTime;

	/**
	 * 添加人
	 */
	@Column(type = 1, length = 50)
	protected String AddUser;

	/**
	 * 修改时间
	 */
	@Column(type = 12)
	protected Date ModifyTime;

	/**
	 * 修改人
	 */
	@Column(type = 1, length = 50)
	protected String ModifyUser;

	public String getOwnerType() {
		return OwnerType;
	}

	public void setOwnerType(String OwnerType) {
		this.OwnerType = OwnerType;
	}

	public String getOwner() {
		return Owner;
	}

	public void setOwner(String Owner) {
		this.Owner = Owner;
	}

	public String getPrivs() {
		return Privs;
	}

	public void setPrivs(String Privs) {
		this.Privs = Privs;
	}

	public Date getAddTime() {
		return AddTime;
	}

	public void setAddTime(Date AddTime) {
		this.AddTime = AddTime;
	}

	public void setAddTime(String AddTime) {
		if (StringUtil.isNull(AddTime)) {
			this.AddTime = null;
			return;
		} else {
			this.AddTime = DateUtil.parseDateTime(AddTime);
		}
	}

	public String getAddUser() {
		return AddUser;
	}

	public void setAddUser(String AddUser) {
		this.AddUser = AddUser;
	}

	public Date getModifyTime() {
		return ModifyTime;
	}

	public void setModifyTime(Date ModifyTime) {
		this.ModifyTime = ModifyTime;
	}

	public void setModifyTime(String ModifyTime) {
		if (StringUtil.isNull(ModifyTime)) {
			this.ModifyTime = null;
			return;
		} else {
			this.ModifyTime = DateUtil.parseDateTime(ModifyTime);
		}
	}

	public String getModifyUser() {
		return ModifyUser;
	}

	public void setModifyUser(String ModifyUser) {
		this.ModifyUser = ModifyUser;
	}
}
