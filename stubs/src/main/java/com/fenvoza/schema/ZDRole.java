/* Stand-in for the host platform: platform table ZDRole. */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;

/**
 * 角色
 */
@Table("ZDRole")
@Indexes("")
public class ZDRole extends DAO<ZDRole> {
	/**
	 * 角色编码
	 */
	@Column(type = 1, length = 200, mandatory = true, pk = true)
	protected String RoleCode;

	/**
	 * 角色名称
	 */
	@Column(type = 1, length = 100, mandatory = true)
	protected String RoleName;

	/**
	 * 所属机构内部编码
	 */
	@Column(type = 1, length = 100, mandatory = true)
	protected String BranchInnerCode;

	public String getRoleCode() {
		return RoleCode;
	}

	public void setRoleCode(String RoleCode) {
		this.RoleCode = RoleCode;
	}

	public String getRoleName() {
		return RoleName;
	}

	public void setRoleName(String RoleName) {
		this.RoleName = RoleName;
	}

	public String getBranchInnerCode() {
		return BranchInnerCode;
	}

	public void setBranchInnerCode(String BranchInnerCode) {
		this.BranchInnerCode = BranchInnerCode;
	}
}
