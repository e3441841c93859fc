/*
 * Resolves per-platform publishing settings for sites and catalogs: root folders, cached platform
 * property rows, site URLs, suffixes and templates. It also makes platform copies of images. The
 * pc platform, which most methods also take an empty ID to mean, keeps templates on the site and
 * catalog rows. Any other platform keeps them in the cached platform property row keyed by site,
 * platform and catalog, with catalog 0 for the site. Catalog templates fall back to the site's
 * default template for the catalog's content type.
 */
package com.fenvoza.contentcore.util;

import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.bl.ContentBL;
import com.fenvoza.contentcore.bl.PublishPlatformBL;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.media.ImageUtil;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCDefaultTemplate;
import com.fenvoza.schema.ZCPlatformProperty;
import com.fenvoza.schema.ZCSite;

/**
 * 发布平台工具类。pc平台的模板设置在ZCSite、ZCCatalog中，其他平台的在ZCPlatformProperty中
 * （栏目ID为0的行是站点级设置）；各平台的属性（缩略图尺寸、网址、后缀等）在ZCPlatformProperty的Properties中。
 */
public class PublishPlatformUtil {

	/**
	 * Empty, or "pc" in any letter case, means pc, so "PC" also passes.
	 */
	private static boolean isPC(String platformID) {
		return StringUtil.isEmpty(platformID) || "pc".equalsIgnoreCase(platformID);
	}

	/**
	 * 站点在发布平台下的发布根目录，以"/"结尾；站点存在时目录不存在则创建。空平台ID即pc平台。
	 */
	public static String getPublishPlatformRoot(long siteID, String platformID) {
		String root = SiteUtil.getSiteRoot(siteID, platformID);
		// Only an existing site gets its folder made; an unknown site ID just returns the path.
		if (SiteUtil.getDAO(siteID) != null && !FileUtil.exists(root)) {
			FileUtil.mkdir(root);
		}
		return root;
	}

	/**
	 * 站点（catalogID为0）或栏目在发布平台下的设置，没有时返回null
	 */
	public static ZCPlatformProperty getPlatformProperty(long siteID, String platformID, long catalogID) {
		// The key joins the values with "|", e.g. site 3, platform "mobile" and catalog 0 give
		// "3|mobile|0". The platform ID is not normalised here, so "" and "pc" form different
		// keys.
		return (ZCPlatformProperty) CacheManager.get(ContentCoreCache.ProviderID, ContentCoreCache.Type_PlatformProperty,
				siteID + "|" + platformID + "|" + catalogID);
	}

	/**
	 * 站点（catalogID为0）或栏目在发布平台下的属性值，没有时返回null
	 */
	public static String getProperty(long siteID, int catalogID, String key, String platformID) {
		ZCPlatformProperty p = getPlatformProperty(siteID, platformID, catalogID);
		return p == null ? null : PropertyUtil.getValue(p.getProperties(), key);
	}

	/**
	 * 发布平台设置页面的数据：表中各列、各属性，以及页面使用的CatalogListTemplate、CatalogDetailTemplate
	 */
	public static Mapx<String, Object> getPlatConfigMapx(long siteID, long catalogID, String platformID) {
		ZCPlatformProperty p = getPlatformProperty(siteID, platformID, catalogID);
		if (p == null) {
			return new Mapx<String, Object>();
		}
		Mapx<String, Object> map = p.toMapx();
		map.put("CatalogListTemplate", p.getListTemplate());
		map.put("CatalogDetailTemplate", p.getDetailTemplate());
		// The parsed properties are put after the column and template entries.
		map.putAll(PropertyUtil.parse(p.getProperties()));
		return map;
	}

	/**
	 * 模板上下文的发布平台，未设置时为pc
	 */
	public static String getPlatformID(AbstractExecuteContext context) {
		String platformID = context.eval("PlatformID");
		return StringUtil.isEmpty(platformID) ? "pc" : platformID;
	}

	/**
	 * 站点在发布平台下的网址，没有配置时返回空字符串
	 */
	public static String getSiteURL(long siteID, String platformID) {
		// An empty ID is looked up as "pc". An unknown platform or a null URL gives "", which
		// ResourceBL.getAbsoluteURL tests with isEmpty.
		IPublishPlatform pt = PublishPlatformService.getInstance().get(isPC(platformID) ? "pc" : platformID);
		String url = pt == null ? null : pt.getSitePublishUrl(siteID);
		return url == null ? "" : url;
	}

	/**
	 * 站点在发布平台下的静态文件后缀
	 */
	public static String getSuffix(long siteID, String platformID) {
		return PublishPlatformBL.getStaticFileType(siteID, platformID);
	}

	/**
	 * 站点在发布平台下的首页模板，没有设置时返回null
	 */
	public static String getSiteIndexTemplate(long siteID, String platformID) {
		if (isPC(platformID)) {
			ZCSite site = SiteUtil.getDAO(siteID);
			return site == null ? null : site.getIndexTemplate();
		}
		ZCPlatformProperty p = getPlatformProperty(siteID, platformID, 0);
		return p == null ? null : p.getIndexTemplate();
	}

	/**
	 * 栏目在发布平台下使用的详细页模板：栏目自己的，没有时用站点该内容类型的默认模板
	 */
	public static String getCatalogDetailTemplate(long catalogID, String platformID) {
		return getCatalogTemplate(catalogID, platformID, true);
	}

	/**
	 * 栏目在发布平台下使用的列表页模板：栏目自己的，没有时用站点该内容类型的默认模板
	 */
	public static String getCatalogListTemplate(long catalogID, String platformID) {
		return getCatalogTemplate(catalogID, platformID, false);
	}

	private static String getCatalogTemplate(long catalogID, String platformID, boolean detail) {
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
		if (catalog == null) {
			return null;
		}
		String template = null;
		// pc templates sit on the catalog row; other platforms use the catalog's platform property
		// row, which may be missing.
		if (isPC(platformID)) {
			template = detail ? catalog.getDetailTemplate() : catalog.getListTemplate();
		} else {
			ZCPlatformProperty p = getPlatformProperty(catalog.getSiteID(), platformID, catalogID);
			if (p != null) {
				template = detail ? p.getDetailTemplate() : p.getListTemplate();
			}
		}
		// An empty choice, e.g. a mobile catalog with no list template, falls back to the site
		// default for the catalog's content type on the same platform, with an empty platform read
		// as "pc". The result is null when that is missing too.
		if (StringUtil.isEmpty(template)) {
			ZCDefaultTemplate t = SiteUtil.getDefaultTemplate(catalog.getSiteID(), isPC(platformID) ? "pc" : platformID,
					catalog.getContentType());
			if (t != null) {
				template = detail ? t.getDetailTemplate() : t.getListTemplate();
			}
		}
		return template;
	}

	/**
	 * 为发布平台生成图片：pc站点目录下的图片（相对路径path）按平台的缩略图尺寸（未设置尺寸时原样复制）
	 * 以及平台的其他图片规格，生成到平台目录下，已生成的不再生成
	 */
	public static void createImages(String path, long siteID, IPublishPlatform platform) {
		String platformID = platform.getExtendItemID();
		ContentBL.getLogoFilePath(path, platformID, siteID);
		String src = getPublishPlatformRoot(siteID, "pc") + path;
		String root = getPublishPlatformRoot(siteID, platformID);
		for (String spec : platform.getOtherImageSpecification(siteID)) {
			// Each spec is "width*height", e.g. "240*180" gives 240 by 180. The copy is written
			// under the platform root at the thumbnail path ZImageUtil derives from path and that
			// size.
			String[] wh = spec.split("\\*");
			int width = Integer.parseInt(wh[0]);
			int height = Integer.parseInt(wh[1]);
			String dest = root + ZImageUtil.getThumbnailPath(path, width, height);
			// Existing copies are kept, and nothing is made when the pc source is missing.
			if (FileUtil.exists(dest) || !FileUtil.exists(src)) {
				continue;
			}
			try {
				FileUtil.mkdir(dest.substring(0, dest.lastIndexOf('/') + 1));
				ImageUtil.scaleRateImageFile(src, dest, width, height);
			} catch (Exception e) {
				// A failure on one size is logged and the next size still runs.
				LogUtil.warn("Image " + dest + " failed: " + e.getMessage());
			}
		}
	}
}
