/*
 * Lists publishing platforms from the registered IPublishPlatform items, either all of them or
 * those a site has chosen. A site's choice is a comma-separated list of platform IDs, read from
 * PublishPlatformBL or from the site's PublishPlatform config property. The content variant
 * further filters that list with the content's platform bit mask.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.bl.PublishPlatformBL;
import com.fenvoza.contentcore.property.impl.PublishPlatform;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension service for publishing platforms
 */
public class PublishPlatformService extends AbstractExtendService<IPublishPlatform> {
	public static PublishPlatformService getInstance() {
		return findInstance(PublishPlatformService.class);
	}

	/**
	 * Get all publishing platforms
	 */
	public static DataTable getPublishPlatformDataTable() {
		DataTable dt = new DataTable();
		dt.insertColumns(new String[] { "ID", "Name", "ConfigURL", "Icon", "Order" });
		// One row per registered platform, in the order getAll returns them.
		for (IPublishPlatform item : getInstance().getAll()) {
			dt.insertRow(new Object[] { item.getExtendItemID(), item.getExtendItemName(), item.getConfigURL(), item.getIcon(), item.getOrder() });
		}
		return dt;
	}

	/**
	 * Get the publishing platforms selected for the site
	 */
	public static DataTable getUsedPublishPlatformDataTable(long siteID) {
		DataTable dt = new DataTable();
		dt.insertColumns(new String[] { "ID", "Name", "ConfigURL", "Icon", "Order" });
		// Rows follow the order of the site's stored ID list, and IDs with no registered platform
		// are skipped.
		String[] platformIDs = StringUtil.splitEx(PublishPlatformBL.getPublishPlatformID(siteID), ",");
		for (String id : platformIDs) {
			IPublishPlatform item = getInstance().get(id);
			if (item != null) {
				dt.insertRow(new Object[] { item.getExtendItemID(), item.getExtendItemName(), item.getConfigURL(), item.getIcon() });
			}
		}

		return dt;
	}

	/**
	 * Get the site's publishing platforms that are enabled in the content's platform attribute
	 */
	public static List<IPublishPlatform> getUsedPublishPlatform(ZCContent content) {
		String platforms = PublishPlatform.getValue(SiteUtil.getDAO(content.getSiteID()).getConfigProps());
		String[] arr = StringUtil.splitEx(platforms, ",");
		int platformAttribute = content.getPlatformAttribute();
		List<IPublishPlatform> list = new ArrayList<IPublishPlatform>();
		for (String platformID : arr) {
			IPublishPlatform pt = getInstance().get(platformID);
			// getOrder is used as a bit of the content's mask. With attribute 5 (binary 101) and
			// platforms of order 1, 2 and 4, only those with order 1 and 4 are kept.
			if (pt != null && (platformAttribute & pt.getOrder()) != 0) {
				list.add(pt);
			}
		}
		return list;
	}

	public static List<IPublishPlatform> getUsedPublishPlatform(long siteID) {
		// Same lookup as the content variant but without the bit mask, so every registered
		// platform the site lists is returned.
		String platforms = PublishPlatform.getValue(SiteUtil.getDAO(siteID).getConfigProps());
		String[] arr = StringUtil.splitEx(platforms, ",");
		List<IPublishPlatform> list = new ArrayList<IPublishPlatform>();

		for (String platformID : arr) {
			IPublishPlatform pt = getInstance().get(platformID);
			if (pt != null) {
				list.add(pt);
			}
		}
		return list;
	}
}
