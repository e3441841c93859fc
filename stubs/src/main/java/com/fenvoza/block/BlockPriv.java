/* Stand-in for the host platform: the block plug-in, its privilege item. */
package com.fenvoza.block;

import com.fenvoza.contentcore.AbstractWidgetPrivItem;

/**
 * Module privileges of a site's blocks: the view privilege com.fenvoza.block.Block, and per block
 * com.fenvoza.block.Block.&lt;ID&gt; with its edit, delete, audit and publish items, listed by the blocks' names and codes.
 */
public class BlockPriv extends AbstractWidgetPrivItem {
	public static final String Prefix = "com.fenvoza.block.Block.";

	@Override
	public String getExtendItemID() {
		return BlockWidgetType.ID;
	}

	@Override
	public String getExtendItemName() {
		return "Blocks";
	}

	@Override
	public String getPrefix() {
		return Prefix;
	}

	@Override
	public String getListTableName() {
		return "ZCBlock";
	}
}
