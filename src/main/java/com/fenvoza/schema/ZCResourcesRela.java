/*
 * Holds one row of the ZCResourcesRela table, linking content to a resource. ContentID,
 * ContentType and ResourceID together form the primary key, so a given content ID and resource ID
 * can appear once for each ContentType. A separate index covers ResourceID alone.
 */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 资源引用
 */
@Table("ZCResourcesRela")
@Indexes("idx_resourcesrela1:ResourceID")
public class ZCResourcesRela extends DAO<ZCResourcesRela> {
	/**
	 * 引用数据ID
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ContentID;

	/**
	 * 引用数据类型
	 */
	@Column(type = 1, length = 50, mandatory = true, pk = true)
	protected String ContentType;

	/**
	 * 资源ID
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ResourceID;

	/**
	 * Returns 0 while this key part is unset, even though the column is mandatory.
	 */
	public long getContentID() {
		if (ContentID == null) {
			return 0L;
		}
		return ContentID.longValue();
	}

	public void setContentID(long ContentID) {
		this.ContentID = new Long(ContentID);
	}

	/**
	 * Text that StringUtil.isNull accepts clears the key part; other text must parse as a long, or
	 * new Long throws NumberFormatException.
	 */
	public void setContentID(String ContentID) {
		if (StringUtil.isNull(ContentID)) {
			this.ContentID = null;
			return;
		} else {
			this.ContentID = new Long(ContentID);
		}
	}

	public String getContentType() {
		return ContentType;
	}

	public void setContentType(String ContentType) {
		this.ContentType = ContentType;
	}

	/**
	 * An unset ResourceID and a stored 0 both read as 0.
	 */
	public long getResourceID() {
		if (ResourceID == null) {
			return 0L;
		}
		return ResourceID.longValue();
	}

	public void setResourceID(long ResourceID) {
		this.ResourceID = new Long(ResourceID);
	}

	/**
	 * Clears or parses the same way as setContentID(String).
	 */
	public void setResourceID(String ResourceID) {
		if (StringUtil.isNull(ResourceID)) {
			this.ResourceID = null;
			return;
		} else {
			this.ResourceID = new Long(ResourceID);
		}
	}

}
