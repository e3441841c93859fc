/* Stand-in for the host platform: the block plug-in's table ZCBlock, as the content list and the block widgets read it. */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;

import java.util.Date;

/**
 * 区块：站点的推荐区块，手工区块（Type为Manual）中的内容记在ZCContent.RecommendBlock
 * Its catalog (0: none), code, publish flag (Y/N) and add time are what its page widget shows.
 */
@Table("ZCBlock")
@Indexes("")
public class ZCBlock extends DAO<ZCBlock> {
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ID;

	@Column(type = 7, mandatory = true)
	protected Long SiteID;

	@Column(type = 7)
	protected Long CatalogID;

	@Column(type = 1, length = 100)
	protected String Name;

	@Column(type = 1, length = 100)
	protected String Code;

	@Column(type = 1, length = 20)
	protected String Type;

	@Column(type = 1, length = 2)
	protected String PublishFlag;

	@Column(type = 12)
	protected Date AddTime;
}
