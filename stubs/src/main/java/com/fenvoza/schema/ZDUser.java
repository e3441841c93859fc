/* Stand-in for the host platform: platform table ZDUser. */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.util.Date;

/**
 * 后台用户
 */
@Table("ZDUser")
@Indexes("")
public class ZDUser extends DAO<ZDUser> {
	/**
	 * 用户名
	 */
	@Column(type = 1, length = 50, mandatory = true, pk = true)
	protected String UserName;

	/**
	 * 真实姓名
	 */
	@Column(type = 1, length = 100)
	protected String RealName;

	/**
	 * 所属机构内部编码
	 */
	@Column(type = 1, length = 100, mandatory = true)
	protected String BranchInnerCode;

	/**
	 * 最后登录时间
	 */
	@Column(type = 12)
	protected Date LastLoginTime;

	/**
	 * 最后登录IP
	 */
	@Column(type = 1, length = 40)
	protected String LastLoginIP;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String RealName) {
		this.RealName = RealName;
	}

	public String getBranchInnerCode() {
		return BranchInnerCode;
	}

	public void setBranchInnerCode(String BranchInnerCode) {
		this.BranchInnerCode = BranchInnerCode;
	}

	public Date getLastLoginTime() {
		return LastLoginTime;
	}

	public void setLastLoginTime(Date LastLoginTime) {
		this.LastLoginTime = LastLoginTime;
	}

	public void setLastLoginTime(String LastLoginTime) {
		if (StringUtil.isNull(LastLoginTime)) {
			this.LastLoginTime = null;
			return;
		} else {
			this.LastLoginTime = DateUtil.parseDateTime(LastLoginTime);
		}
	}

	public String getLastLoginIP() {
		return LastLoginIP;
	}

	public void setLastLoginIP(String LastLoginIP) {
		this.LastLoginIP = LastLoginIP;
	}
}
