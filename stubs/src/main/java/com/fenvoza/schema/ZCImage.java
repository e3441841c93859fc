/* Stand-in for the host platform: the image plug-in's table ZCImage, as the content list reads it. */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;

/**
 * 图片：所在栏目、所属图片组（内容ID），来源地址可链接到一篇内容（ZRL）
 */
@Table("ZCImage")
@Indexes("")
public class ZCImage extends DAO<ZCImage> {
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ID;

	@Column(type = 1, length = 200)
	protected String Name;

	@Column(type = 7)
	protected Long CatalogID;

	@Column(type = 7)
	protected Long GroupID;

	@Column(type = 1, length = 500)
	protected String SourceURL;
}
