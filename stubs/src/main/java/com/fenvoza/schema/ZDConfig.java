/* Stand-in for the host platform: platform table ZDConfig (the saved values of the configuration items). */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;

/**
 * The saved value of a configuration item
 */
@Table("ZDConfig")
@Indexes("")
public class ZDConfig extends DAO<ZDConfig> {
	/**
	 * The item's ID
	 */
	@Column(type = 1, length = 100, mandatory = true, pk = true)
	protected String Code;

	/**
	 * The value
	 */
	@Column(type = 1, length = 2000)
	protected String Value;

	public String getCode() {
		return Code;
	}

	public void setCode(String Code) {
		this.Code = Code;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String Value) {
		this.Value = Value;
	}
}
