/* Stand-in for the host platform: platform table ZDUserRole. */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;

/**
 * 用户角色
 */
@Table("ZDUserRole")
@Indexes("idx_userrole1:RoleCode")
public class ZDUserRole extends DAO<ZDUserRole> {
	/**
	 * 用户名
	 */
	@Column(type = 1, length = 50, mandatory = true, pk = true)
	protected String UserName;

	/**
	 * 角色编码
	 */
	@Column(type = 1, length = 200, mandatory = true, pk = true)
	protected String RoleCode;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public String getRoleCode() {
		return RoleCode;
	}

	public void setRoleCode(String RoleCode) {
		this.RoleCode = RoleCode;
	}
}
