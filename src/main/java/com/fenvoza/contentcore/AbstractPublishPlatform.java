/*
 * A base class for publish platforms that passes each publish, logging and configuration request
 * to PublishBL, PublishPlatformBL or PublishPlatformUtil along with getExtendItemID(), so each
 * call is scoped to this platform. Thumbnail sizes come from the site's platform properties and
 * fall back to ResourceBL.ThumbnailSize when the stored value is not an integer.
 */
package com.fenvoza.contentcore;

import com.fenvoza.contentcore.bl.PublishBL;
import com.fenvoza.contentcore.bl.PublishPlatformBL;
import com.fenvoza.contentcore.resource.ResourceBL;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCSite;

import java.util.List;

/**
 * 发布平台的基类，默认要生成的缩略图的大小为120px
 * 
 */
public abstract class AbstractPublishPlatform implements IPublishPlatform {

	/**
	 * Reads ImageHeight for the site; a value such as "200" returns 200, while an empty or
	 * non-numeric value falls back to the shared default size.
	 */
	public int getThumbnailImageHeight(long siteID) {
		String height = PublishPlatformUtil.getProperty(siteID, 0, "ImageHeight", getExtendItemID());
		if (NumberUtil.isInt(height)) {
			return Integer.valueOf(height);
		} else {
			return ResourceBL.ThumbnailSize;
		}
	}

	/**
	 * Resolved the same way as the height, but from the ImageWidth property.
	 */
	public int getThumbnailImageWidth(long siteID) {
		String width = PublishPlatformUtil.getProperty(siteID, 0, "ImageWidth", getExtendItemID());
		if (NumberUtil.isInt(width)) {
			return Integer.valueOf(width);
		} else {
			return ResourceBL.ThumbnailSize;
		}
	}

	/**
	 * 日志
	 */
	public void message(String msg) {
		PublishBL.message(msg, getExtendItemID());
	}

	/**
	 * 发布栏目的索引和列表页
	 */
	public void publishCatalogIndexAndList(ZCCatalog catalog, boolean afterContentChange) {
		PublishBL.publishCatalogIndexAndList(catalog, afterContentChange, getExtendItemID());
	}

	/**
	 * 发布内容的详情内容
	 */
	public void publishContent(IContent content) {
		PublishBL.publishContent(content, getExtendItemID());
	}

	/**
	 * 获取该发布平台站点配置的地址
	 */
	public String getSitePublishUrl(long siteID) {
		// Non-positive site IDs return null without reading any property.
		if (siteID <= 0) {
			return null;
		}
		return PublishPlatformUtil.getProperty(siteID, 0, "SiteUrl", getExtendItemID());
	}

	/**
	 * 发布网站首页
	 */
	public void publishSiteIndex(ZCSite site) {
		PublishBL.publishSiteIndex(site, getExtendItemID());
	}

	public String getStaticFileType(long siteID) {
		return PublishPlatformBL.getStaticFileType(siteID, getExtendItemID());
	}

	public List<String> getOtherImageSpecification(long siteID) {
		return PublishPlatformBL.getOtherImageSpecification(siteID, getExtendItemID());
	}

	public boolean isDetailTemplateMandatory() {
		return false;
	}

	public boolean isListTemplateMandatory() {
		return false;
	}

	public boolean isNeedCheckLinkInFiles() {
		return false;
	}
}
