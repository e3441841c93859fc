/* Stand-in for the host platform: platform table ZDMaxNo. */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 最大号：编号生成器的当前值
 */
@Table("ZDMaxNo")
@Indexes("")
public class ZDMaxNo extends DAO<ZDMaxNo> {
	/**
	 * 编号类别
	 */
	@Column(type = 1, length = 60, mandatory = true, pk = true)
	protected String NoType;

	/**
	 * 子类别（编号前缀），ID为SN
	 */
	@Column(type = 1, length = 255, mandatory = true, pk = true)
	protected String SubType;

	/**
	 * 已分配的最大值
	 */
	@Column(type = 7, mandatory = true)
	protected Long MaxValue;

	public String getNoType() {
		return NoType;
	}

	public void setNoType(String NoType) {
		this.NoType = NoType;
	}

	public String getSubType() {
		return SubType;
	}

	public void setSubType(String SubType) {
		this.SubType = SubType;
	}

	public long getMaxValue() {
		if (MaxValue == null) {
			return 0L;
		}
		return MaxValue.longValue();
	}

	public void setMaxValue(long MaxValue) {
		this.MaxValue = Long.valueOf(MaxValue);
	}

	public void setMaxValue(String MaxValue) {
		if (StringUtil.isNull(MaxValue)) {
			this.MaxValue = null;
			return;
		} else {
			this.MaxValue = Long.valueOf(MaxValue);
		}
	}
}
