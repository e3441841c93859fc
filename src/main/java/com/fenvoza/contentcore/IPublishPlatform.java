/*
 * Describes a publishing target that a site can use: a bit flag, a per-site address, a file
 * suffix, image sizes, which templates are mandatory, and the publish calls. PublishBL loops over
 * the platforms used by a site or content and calls publishSiteIndex or publishContent on each.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCSite;

import java.util.List;

/**
 * 发布平台（PC、手机等），注册在PublishPlatformService中
 * 
 */
public interface IPublishPlatform extends IExtendItem {
	/**
	 * 平台的位标志，站点和内容的平台属性中以位或组合
	 */
	int getOrder();

	String getIcon();

	/**
	 * 平台配置页面地址
	 */
	String getConfigURL();

	/**
	 * 站点在该平台上的访问地址
	 */
	String getSitePublishUrl(long siteID);

	/**
	 * 静态文件扩展名，如“.shtml”
	 */
	String getStaticFileType(long siteID);

	int getThumbnailImageWidth(long siteID);

	int getThumbnailImageHeight(long siteID);

	/**
	 * 其他要生成的图片规格
	 */
	List<String> getOtherImageSpecification(long siteID);

	boolean isDetailTemplateMandatory();

	boolean isListTemplateMandatory();

	/**
	 * 链接检查时是否检查发布出的文件
	 */
	boolean isNeedCheckLinkInFiles();

	/**
	 * 发布站点首页
	 */
	void publishSiteIndex(ZCSite site);

	/**
	 * 发布栏目的首页和列表页
	 */
	void publishCatalogIndexAndList(ZCCatalog catalog, boolean afterContentChange);

	/**
	 * 发布内容的详细页
	 */
	void publishContent(IContent content);

	/**
	 * 写发布日志
	 */
	void message(String msg);
}
