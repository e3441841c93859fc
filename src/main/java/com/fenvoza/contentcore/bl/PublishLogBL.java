/*
 * Appends one tab-separated line per publish event (time, target, type-ID, message) to a daily
 * file named zpublishlogs_ plus yyyyMMdd plus .log under WEB-INF/logs. The public methods only
 * choose the type label and the ID before delegating.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCSite;

import java.util.Date;

public class PublishLogBL {

	private static final String FilePrefix = "zpublishlogs_";
	private static final String FileSuffix = ".log";
	/**
	 * Computed once when the class loads.
	 */
	private static final String LogPath = Config.getContextRealPath() + "WEB-INF/logs/";

	/**
	 * Reads the whole day's file and rewrites it with the new line appended, so each call costs
	 * time proportional to the file size.
	 */
	private static void addPublishLog(String target, String type, String contentID, String message) {
		String date = DateUtil.toString(new Date(), "yyyyMMdd");

		String file = LogPath + FilePrefix + date + FileSuffix;
		StringBuilder sb = new StringBuilder();
		if (FileUtil.exists(file)) {
			sb.append(FileUtil.readText(file));
		}
		String time = DateUtil.toString(new Date(), "yyyy-MM-dd HH:mm:ss");
		sb.append(time).append("\t");
		sb.append(target).append("\t");
		sb.append(type + "-" + contentID).append("\t");
		sb.append(message).append("\n");

		FileUtil.writeText(file, sb.toString());

	}

	public static void addSitePublishLog(String target, String type, String id, String message) {
		addPublishLog(target, type, id, message);
	}

	public static void addSiteIndexPublishLog(ZCSite site, String target, String message) {
		addSitePublishLog(target, "SiteIndex", site.getID() + "", message);
	}

	public static void addCatalogPublishLog(ZCCatalog catalog, String target, String message) {
		// A catalog whose site cannot be found is not logged.
		ZCSite site = SiteUtil.getDAO(catalog.getSiteID());
		if (site == null) {
			return;
		}
		addPublishLog(target, "Catalog", catalog.getID() + "", message);
	}

	public static void addContentPublishLog(IContent content, String target, String message) {
		// The content type ID serves as the type label.
		addPublishLog(target, content.getContentTypeID(), content.getID() + "", message);
	}
}
