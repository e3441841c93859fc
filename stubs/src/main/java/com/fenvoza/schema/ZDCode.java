/* Stand-in for the host platform: platform table ZDCode. */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 代码项
 */
@Table("ZDCode")
@Indexes("")
public class ZDCode extends DAO<ZDCode> {
	/**
	 * 代码类别
	 */
	@Column(type = 1, length = 40, mandatory = true, pk = true)
	protected String CodeType;

	/**
	 * 代码值
	 */
	@Column(type = 1, length = 40, mandatory = true, pk = true)
	protected String CodeValue;

	/**
	 * 代码名称
	 */
	@Column(type = 1, length = 200, mandatory = true)
	protected String CodeName;

	/**
	 * 排序
	 */
	@Column(type = 7)
	protected Long CodeOrder;

	/**
	 * 图标
	 */
	@Column(type = 1, length = 100)
	protected String Icon;

	/**
	 * 备注
	 */
	@Column(type = 1, length = 400)
	protected String Memo;

	public String getCodeType() {
		return CodeType;
	}

	public void setCodeType(String CodeType) {
		this.CodeType = CodeType;
	}

	public String getCodeValue() {
		return CodeValue;
	}

	public void setCodeValue(String CodeValue) {
		this.CodeValue = CodeValue;
	}

	public String getCodeName() {
		return CodeName;
	}

	public void setCodeName(String CodeName) {
		this.CodeName = CodeName;
	}

	public long getCodeOrder() {
		if (CodeOrder == null) {
			return 0L;
		}
		return CodeOrder.longValue();
	}

	public void setCodeOrder(long CodeOrder) {
		this.CodeOrder = Long.valueOf(CodeOrder);
	}

	public void setCodeOrder(String CodeOrder) {
		if (StringUtil.isNull(CodeOrder)) {
			this.CodeOrder = null;
			return;
		} else {
			this.CodeOrder = Long.valueOf(CodeOrder);
		}
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String Icon) {
		this.Icon = Icon;
	}

	public String getMemo() {
		return Memo;
	}

	public void setMemo(String Memo) {
		this.Memo = Memo;
	}
}
