/* Stand-in for the host platform: platform table ZDBranch. */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 组织机构
 */
@Table("ZDBranch")
@Indexes("")
public class ZDBranch extends DAO<ZDBranch> {
	/**
	 * 机构内部编码，每级4位
	 */
	@Column(type = 1, length = 100, mandatory = true, pk = true)
	protected String BranchInnerCode;

	/**
	 * 上级机构内部编码，根机构为0
	 */
	@Column(type = 1, length = 100, mandatory = true)
	protected String ParentInnerCode;

	/**
	 * 名称
	 */
	@Column(type = 1, length = 100, mandatory = true)
	protected String Name;

	/**
	 * 层级，根机构为1
	 */
	@Column(type = 7, mandatory = true)
	protected Long TreeLevel;

	/**
	 * 排序
	 */
	@Column(type = 7)
	protected Long OrderFlag;

	public String getBranchInnerCode() {
		return BranchInnerCode;
	}

	public void setBranchInnerCode(String BranchInnerCode) {
		this.BranchInnerCode = BranchInnerCode;
	}

	public String getParentInnerCode() {
		return ParentInnerCode;
	}

	public void setParentInnerCode(String ParentInnerCode) {
		this.ParentInnerCode = ParentInnerCode;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public long getTreeLevel() {
		if (TreeLevel == null) {
			return 0L;
		}
		return TreeLevel.longValue();
	}

	public void setTreeLevel(long TreeLevel) {
		this.TreeLevel = Long.valueOf(TreeLevel);
	}

	public void setTreeLevel(String TreeLevel) {
		if (StringUtil.isNull(TreeLevel)) {
			this.TreeLevel = null;
			return;
		} else {
			this.TreeLevel = Long.valueOf(TreeLevel);
		}
	}

	public long getOrderFlag() {
		if (OrderFlag == null) {
			return 0L;
		}
		return OrderFlag.longValue();
	}

	public void setOrderFlag(long OrderFlag) {
		this.OrderFlag = Long.valueOf(OrderFlag);
	}

	public void setOrderFlag(String OrderFlag) {
		if (StringUtil.isNull(OrderFlag)) {
			this.OrderFlag = null;
			return;
		} else {
			this.OrderFlag = Long.valueOf(OrderFlag);
		}
	}
}
