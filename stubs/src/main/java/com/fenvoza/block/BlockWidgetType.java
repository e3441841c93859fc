/* Stand-in for the host platform: the block plug-in, its page widget type. */
package com.fenvoza.block;

import com.fenvoza.contentcore.AbstractWidgetPrivItem;
import com.fenvoza.contentcore.IPageWidget;
import com.fenvoza.contentcore.IPageWidgetType;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.Q;
import com.fenvoza.platform.code.YesOrNo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The page widget type Block: a site's blocks, the rows of ZCBlock, with their catalog and publish flag; BlockUI
 * deletes and publishes them.
 */
public class BlockWidgetType implements IPageWidgetType {
	public static final String ID = "Block";

	private final BlockPriv priv = new BlockPriv();

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "Blocks";
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public AbstractWidgetPrivItem getPrivItem() {
		return priv;
	}

	/** The site's blocks in the order added, of the catalog only when one is given (not 0), published only when asked. */
	@Override
	public List<IPageWidget> loadWidgets(long catalogID, long siteID, boolean isPublished) {
		Q q = new Q("select * from ZCBlock where SiteID=?", siteID);
		if (catalogID != 0) {
			q.append(" and CatalogID=?", catalogID);
		}
		if (isPublished) {
			q.append(" and PublishFlag=?", "Y");
		}
		List<IPageWidget> list = new ArrayList<IPageWidget>();
		for (DataRow dr : q.append(" order by ID").fetch()) {
			list.add(new IPageWidget() {
				public long getID() {
					return dr.getLong("ID");
				}

				public long getCatalogID() {
					return dr.getLong("CatalogID");
				}

				public String getAlias() {
					return dr.getString("Code");
				}

				public String getName() {
					return dr.getString("Name");
				}

				public String getStatusName() {
					return YesOrNo.isYes(dr.getString("PublishFlag")) ? "@{Contentcore.Published}" : "@{Contentcore.WaitToPublish}";
				}

				public Date getAddTime() {
					return dr.getDate("AddTime");
				}
			});
		}
		return list;
	}

	@Override
	public String getIcon() {
		return "icons/extra/block.png";
	}

	@Override
	public String getAddURL() {
		return "block/blockAdd.zhtml";
	}

	@Override
	public String getEditURL() {
		return "block/blockEdit.zhtml";
	}

	@Override
	public String getDetailEditURL() {
		return "block/blockDetail.zhtml";
	}

	@Override
	public String getPreviewURL() {
		return "block/blockPreview.zhtml";
	}

	@Override
	public String getDeleteMethod() {
		return "Block.del";
	}

	@Override
	public String getPublishMethod() {
		return "Block.publish";
	}
}
