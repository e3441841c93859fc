/* Stand-in for the host platform: platform table ZDUserPreference. */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;

/**
 * 用户偏好
 */
@Table("ZDUserPreference")
@Indexes("")
public class ZDUserPreference extends DAO<ZDUserPreference> {
	/**
	 * 用户名
	 */
	@Column(type = 1, length = 50, mandatory = true, pk = true)
	protected String UserName;

	/**
	 * 偏好项ID
	 */
	@Column(type = 1, length = 100, mandatory = true, pk = true)
	protected String PrefID;

	/**
	 * 偏好值
	 */
	@Column(type = 1, length = 400)
	protected String Value;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public String getPrefID() {
		return PrefID;
	}

	public void setPrefID(String PrefID) {
		this.PrefID = PrefID;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String Value) {
		this.Value = Value;
	}
}
