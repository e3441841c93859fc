/*
 * Looks up sites and their folders: site rows and default templates come from the content cache.
 * Each site's publish root is the configured resource root plus a folder named by getAlias.
 * getAlias is what separates platforms, so the pc platform and an empty platform ID share the
 * site's own Path folder, while others get Path_platformID.
 */
package com.fenvoza.contentcore.util;

import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.LicenseInfo;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.Primitives;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCDefaultTemplate;
import com.fenvoza.schema.ZCSite;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点工具类。站点在pc平台发布到 ResourceRoot/站点Path/，在其他平台发布到 ResourceRoot/站点Path_平台ID/。
 */
public class SiteUtil {

	/**
	 * 根据ID从缓存获取站点对象
	 * 
	 * @return 站点对象，ID小于等于0或站点不存在时返回null
	 */
	public static ZCSite getDAO(long siteID) {
		return ContentCoreCache.getSite(siteID);
	}

	public static ZCSite getDAO(String siteID) {
		return getDAO(Primitives.getLong(siteID));
	}

	/**
	 * 站点名称，站点不存在时返回null
	 */
	public static String getName(long siteID) {
		ZCSite site = getDAO(siteID);
		return site == null ? null : site.getName();
	}

	/**
	 * 站点目录名（站点的Path），站点不存在时返回null
	 */
	public static String getPath(long siteID) {
		ZCSite site = getDAO(siteID);
		return site == null ? null : site.getPath();
	}

	/**
	 * 站点在发布平台下的目录名：pc平台（或未指定平台）为站点Path，其他平台为"Path_平台ID"，如"www_mobile"
	 */
	public static String getAlias(long siteID, String platformID) {
		String path = getPath(siteID);
		if (StringUtil.isEmpty(platformID) || "pc".equalsIgnoreCase(platformID)) {
			return path;
		}
		return path + "_" + platformID;
	}

	/**
	 * 站点在pc平台的发布根目录，以"/"结尾
	 */
	public static String getSiteRoot(long siteID) {
		return getSiteRoot(siteID, "pc");
	}

	/**
	 * 站点在发布平台下的发布根目录，以"/"结尾，如"/data/wwwroot/www_mobile/"
	 */
	public static String getSiteRoot(long siteID, String platformID) {
		// The trailing "/" is appended before normalizePath runs on the joined path.
		return FileUtil.normalizePath(ResourceRoot.getValue() + getAlias(siteID, platformID) + "/");
	}

	/**
	 * 站点在预览方式下的Web访问前缀
	 */
	public static String getPreviewPrefix(long siteID) {
		return SiteBL.getPreviewPrefix(siteID);
	}

	/**
	 * 所有站点
	 */
	public static List<ZCSite> getSites() {
		List<ZCSite> list = new ArrayList<ZCSite>();
		// Copies the cached sites into a new list, so callers can change the list without touching
		// the cache's collection.
		for (ZCSite site : ContentCoreCache.getAllSite()) {
			list.add(site);
		}
		return list;
	}

	/**
	 * 直接下级站点，按排序号
	 */
	public static DAOSet<ZCSite> getSitesByParentID(long parentID) {
		// Unlike the other lookups, this one queries the ZCSite table directly rather than the
		// cache.
		return new ZCSite().query(new Q("where ParentID=? order by OrderFlag", parentID));
	}

	/**
	 * The licence's site limit; a limit of 0 or less means no limit.
	 */
	public static boolean canInsertSite() {
		int limit = LicenseInfo.getOtherLimit();
		// Counts every ZCSite row, whatever its parent, e.g. a limit of 5 with 5 rows already
		// gives false.
		return limit <= 0 || new Q("select count(*) from ZCSite").executeInt() < limit;
	}

	/**
	 * 站点在发布平台下某内容类型的默认模板，没有时返回null
	 */
	public static ZCDefaultTemplate getDefaultTemplate(long siteID, String platformID, String contentType) {
		// Uses the same "|"-joined key style as platform properties, e.g. "3|pc|Article";
		// PublishPlatformUtil passes "pc" rather than an empty platform.
		return (ZCDefaultTemplate) CacheManager.get(ContentCoreCache.ProviderID, ContentCoreCache.Type_DefaultTemplate,
				siteID + "|" + platformID + "|" + contentType);
	}
}
