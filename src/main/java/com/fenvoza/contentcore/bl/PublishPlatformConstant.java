/*
 * Property names stored in site, catalog and platform property strings, shared by the publishing
 * code. Suffix is read by getStaticFileType, and ImageWidth, ImageHeight and
 * OtherImageSpecification by getOtherImageSpecification. IndexTemplate matches the
 * IndexTemplate_<platformID> request fields handled by dealIndexTemplate. The two groups after the
 * templates and sizes name the timed publishing settings, one set for sites and one for catalogs.
 */
package com.fenvoza.contentcore.bl;

/**
 * 输出平台相关的属性的常量
 */

public class PublishPlatformConstant {
	public static final String PlatformAttribute = "PlatformAttribute";
	/**
	 * 站点，栏目或页面的属性存放：当前属性属于哪个平台ID(如：pc、android等)
	 */
	public static final String PlatformID = "PlatformID";
	/**
	 * 栏目属性存放：栏目列表模板
	 */
	public static final String CatalogListTemplate = "CatalogListTemplate";// 当前栏目列表模板

	/**
	 * 栏目属性存放：栏目详情模板
	 */
	public static final String CatalogDetailTemplate = "CatalogDetailTemplate";// 当前栏目详情模板
	/**
	 * 栏目，站点属性存放：栏目，首页模板
	 */
	public static final String IndexTemplate = "IndexTemplate";// 当前站点首页模板
	/**
	 * 站点属性存放：站点地址（如：mobile.example）
	 */
	public static final String SiteURL = "SiteUrl";
	/**
	 * 站点属性存放：从左往右数，固定图片长度
	 */
	public static final String ImageWidth = "ImageWidth";
	/**
	 * 站点属性存放：从左往右数，固定图片宽度
	 */
	public static final String ImageHeight = "ImageHeight";
	/**
	 * 站点属性存放：其他图片长宽规格
	 */
	public static final String OtherImageSpecification = "OtherImageSpecification";
	/*
	 * 静态文件后缀，如htm、html、shtml等
	 */
	public static final String Suffix = "Suffix";
	/**
	 * 栏目属性存放：栏目详情页面重命名规则
	 */
	public static final String DetailNameRule = "DetailNameRule";
	/**
	 * 栏目属性存放：栏目列表页，每页列表数
	 */
	public static final String ListPageSize = "ListPageSize";
	/**
	 * 栏目属性存放：栏目列表页，最大页数
	 */
	public static final String ListMaxPage = "ListMaxPage";

/**************************站点定时发布属性************************================*/
	/**
	 * 站点属性存放：站点定时策略
	 */
	public static final String SitePublishPolicy = "SitePublishPolicy";
	/**
	 * 站点属性存放：站点定时计划开始时间
	 */
	public static final String Site_StartTime = "Site_StartTime";
	/**
	 * 站点属性存放：站点定时计划周期
	 */
	public static final String Site_Period = "Site_Period";
	/**
	 * 站点属性存放：站点定时计划周期类型
	 */
	public static final String Site_PeriodType = "Site_PeriodType";
	/**
	 * 站点属性存放：站点定时计划方式
	 */
	public static final String Site_PlanType = "Site_PlanType";
	/**
	 * 站点属性存放：站点定时计划cron表达式
	 */
	public static final String Site_CronExpression = "Site_CronExpression";
	/**
	 * 站点属性存放：站点发布方式
	 */
	public static final String SitePublishMode = "SitePublishMode";

/**************************栏目定时发布属性************************================*/
	/**
	 * 栏目属性存放：栏目定时策略
	 */
	public static final String CatalogPublishPolicy = "CatalogPublishPolicy";
	/**
	 * 栏目属性存放：栏目定时计划开始时间
	 */
	public static final String Catalog_StartTime = "Catalog_StartTime";
	/**
	 * 栏目属性存放：栏目定时计划周期
	 */
	public static final String Catalog_Period = "Catalog_Period";
	/**
	 * 栏目属性存放：栏目定时计划周期类型
	 */
	public static final String Catalog_PeriodType = "Catalog_PeriodType";
	/**
	 * 栏目属性存放：栏目定时计划方式
	 */
	public static final String Catalog_PlanType = "Catalog_PlanType";
	/**
	 * 栏目属性存放：栏目定时计划cron表达式
	 */
	public static final String Catalog_CronExpression = "Catalog_CronExpression";
	/**
	 * 栏目属性存放：栏目发布方式
	 */
	public static final String CatalogPublishMode = "CatalogPublishMode";

}
