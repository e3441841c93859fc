/*
 * Resolves per-platform publishing settings for a site. The platform list lives in the site's
 * PublishPlatform property and defaults to "pc". The pc platform uses the site's own fields, while
 * other platforms read ZCPlatformProperty rows keyed by site, platform and catalog (0 for site
 * level). These rows supply file suffixes and image sizes, override template context attributes,
 * and are saved from index template request fields.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.RequestData;
import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCPlatformProperty;
import com.fenvoza.schema.ZCSite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 输出平台相关逻辑
 */
public class PublishPlatformBL {
	/**
	 * 获取站点的输出平台，未配置时为pc
	 */
	public static String getPublishPlatformID(long siteID) {
		// The result may be a comma-separated list, as dealIndexTemplate splits it; a missing site
		// or an empty value yields "pc".
		ZCSite site = SiteUtil.getDAO(siteID);
		String platformID = "";
		if (!ObjectUtil.empty(site)) {
			platformID = PropertyUtil.getValue(site.getConfigProps(), "PublishPlatform");
		}
		if (ObjectUtil.empty(platformID)) {
			platformID = "pc";
		}
		return platformID;
	}

	/**
	 * Non-pc platforms read Suffix from the site-level platform row, and pc reads the site's
	 * StaticFileType. Example: a platform without a row falls through to ".shtml".
	 */
	public static String getStaticFileType(long siteID, String platformID) {
		if (!"pc".equalsIgnoreCase(platformID)) {
			ZCPlatformProperty t = PublishPlatformUtil.getPlatformProperty(siteID, platformID, 0);
			if (t != null) {
				String ft = PropertyUtil.getValue(t.getProperties(), PublishPlatformConstant.Suffix);
				if (StringUtil.isNotEmpty(ft)) {
					return ft;
				}
			}
		} else {
			ZCSite dao = SiteUtil.getDAO(siteID);
			String ft = PropertyUtil.getValue(dao.getConfigProps(), "StaticFileType");
			if (StringUtil.isNotEmpty(ft)) {
				return ft;
			}
		}
		return ".shtml";
	}

	/**
	 * 根据站点和平台获取固定的图片规格
	 */
	public static List<String> getOtherImageSpecification(long siteID, String platformID) {
		// Returns nothing for pc. Each ';'-separated entry is kept when removing every
		// digits*digits match leaves nothing. Example: "200*150;80*60x" keeps only "200*150".
		// ImageWidth*ImageHeight is appended when both are positive integers.
		List<String> result = new ArrayList<String>();
		if ("pc".equalsIgnoreCase(platformID)) {
			return result;
		}
		String otherImageSpecification = PublishPlatformUtil.getProperty(siteID, 0,
				PublishPlatformConstant.OtherImageSpecification, platformID);
		if (StringUtil.isNotNull(otherImageSpecification)) {
			String[] specifications = otherImageSpecification.split(";");
			for (String specification : specifications) {
				if (specification.replaceAll("\\d+\\*\\d+", "").length() == 0) {//验证固定图片格式信息格式√
					result.add(specification);
				}
			}
		}
		int defaultWidth = 0;
		int defaultHeight = 0;
		String width = PublishPlatformUtil.getProperty(siteID, 0, PublishPlatformConstant.ImageWidth, platformID);
		if (NumberUtil.isInt(width)) {
			defaultWidth = Integer.valueOf(width);
		}
		String height = PublishPlatformUtil.getProperty(siteID, 0, PublishPlatformConstant.ImageHeight, platformID);
		if (NumberUtil.isInt(height)) {
			defaultHeight = Integer.valueOf(height);
		}
		if (defaultWidth > 0 && defaultHeight > 0) {
			result.add(defaultWidth + "*" + defaultHeight);
		}
		return result;

	}

	/**
	 * 根据栏目和平台的属性覆盖上下文中的站点、栏目属性
	 */

	public static AbstractExecuteContext dealPlatformProperty(AbstractExecuteContext context, long catalogID,
			long siteID, String platformID) {
		// Copies the platform's site-level and, for a non-zero catalog, catalog-level values over
		// the Site and Catalog maps already in the context. Empty values and "undefined" are
		// skipped, so they never overwrite. The maps are changed in place and the same context is
		// returned.
		if (!"pc".equalsIgnoreCase(platformID)) {
			Mapx<String, Object> siteProperty = (Mapx<String, Object>) context.getAttribute("Site");
			ZCPlatformProperty t = PublishPlatformUtil.getPlatformProperty(siteID, platformID, 0);
			if (t != null) {
				Mapx<String, String> platformSiteProperty = PropertyUtil.parse(t.getProperties());
				for (String key : platformSiteProperty.keySet()) {
					String value = platformSiteProperty.getString(key);
					if (StringUtil.isNotEmpty(value) && !"undefined".equalsIgnoreCase(value)) {
						siteProperty.put(key, value);
					}
				}
				context.setAttribute("Site", siteProperty);
			}
			if (catalogID != 0) {
				t = PublishPlatformUtil.getPlatformProperty(siteID, platformID, catalogID);
				if (t != null) {
					Mapx<String, Object> catalogProperty = (Mapx<String, Object>) context.getAttribute("Catalog");
					Mapx<String, String> platformCatalogProperty = PropertyUtil.parse(t.getProperties());
					for (String key : platformCatalogProperty.keySet()) {
						String value = platformCatalogProperty.getString(key);
						if (StringUtil.isNotEmpty(value) && !"undefined".equalsIgnoreCase(value)) {
							catalogProperty.put(key, value);
						}
					}
					context.setAttribute("Catalog", catalogProperty);
				}

			}
		}
		return context;
	}

	/**
	 * Handles each platform that has an IndexTemplate_<platformID> request field. For pc the value
	 * goes on the site object. For other platforms, fill() decides: a found row is queued with
	 * code 2 even when the value is empty, while a new row is queued with code 1 only for a
	 * non-empty value. Rows queued either way are recorded in changedProperties.
	 */
	public static void dealIndexTemplate(RequestData request, Set<ZCPlatformProperty> changedProperties, ZCSite site,
			Transaction tran) {
		long siteID = request.getLong("SiteID");
		String[] platformIDs = StringUtil.splitEx(PublishPlatformBL.getPublishPlatformID(siteID), ",");
		if (platformIDs != null && platformIDs.length > 0) {
			for (String platformID : platformIDs) {
				if (request.containsKey("IndexTemplate" + "_" + platformID)) {
					String indexTemplate = request.getString("IndexTemplate" + "_" + platformID);
					ZCPlatformProperty p = new ZCPlatformProperty();
					p.setPlatformID(platformID);
					p.setSiteID(siteID);
					p.setCatalogID(0);
					if ("pc".equals(platformID)) {
						site.setIndexTemplate(indexTemplate);
					} else {
						boolean isFill = p.fill();
						if (isFill || !StringUtil.isEmpty(indexTemplate)) {
							if (isFill) {
								p.setIndexTemplate(indexTemplate);
								p.setModifyTime(new Date());
								p.setModifyUser(StringUtil.isEmpty(User.getUserName()) ? "System" : User.getUserName());
								tran.add(p, 2);
							} else {
								if (!isFill && StringUtil.isNotEmpty(indexTemplate)) {
									p.setIndexTemplate(indexTemplate);
									p.setAddTime(new Date());
									p.setAddUser(StringUtil.isEmpty(User.getUserName()) ? "System" : User.getUserName());
									tran.add(p, 1);
								}
							}
							changedProperties.add(p);
						}
					}
				}

			}
		}
	}

}
