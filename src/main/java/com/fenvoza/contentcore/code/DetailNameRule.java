/*
 * Defines how a catalog lays out generated content files, either flat or in year, year/month or
 * year/month/day folders, and builds the file path of one content page. getContentPath starts from
 * the catalog's full path. It then uses the content's own static file name if one is set, or else
 * an optional date folder from the catalog rule followed by the content ID. A page suffix and the
 * platform's extension end the path. The shorter overloads default to page 0, and one of them also
 * defaults to the "pc" platform.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedCodeType;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;

import java.util.Date;

/**
 * 栏目属性,栏目生成内容文件时的路径
 */
public class DetailNameRule extends FixedCodeType {
	public static String CodeType = "DetailNameRule";
	public static String Self = "Self";
	public static String Year = "YYYY";
	public static String Year_Month = "YYYY/MM";
	public static String Year_Month_Day = "YYYY/MM/DD";
	
	public DetailNameRule() {
		super(CodeType, "@{Contentcore.DetailedStorage}", false, false);
		addFixedItem(Self, "@{Contentcore.NotMolecularDirectory}", null);
		addFixedItem(Year, "@{Contentcore.DesignatedOnAnAnnualBasis}", null);
		addFixedItem(Year_Month, "@{Contentcore.AccordingToYearOrMonth}", null);
		addFixedItem(Year_Month_Day, "@{Contentcore.AccordingToYearOrMonthOrDay}", null);
	}
	
	/**
	 * 默认平台下获取内容路径
	 * 
	 * @param content
	 * @return
	 */
	public static String getContentPath(ZCContent content) {
		return getContentPath(content, 0, "pc");
	}
	
	/**
	 * 获取内容路径
	 * 
	 * @param content
	 * @param publishPlatformID
	 * @return
	 */
	public static String getContentPath(ZCContent content, String publishPlatformID) {
		return getContentPath(content, 0, publishPlatformID);
	}
	
	/**
	 * 获取指定分页的内容文档路径
	 */
	public static String getContentPath(ZCContent content, int pageIndex, String publishPlatformID) {
		Date publishDate = content.getPublishDate();
		StringBuilder sb = new StringBuilder();
		ZCCatalog catalog = CatalogUtil.getDAO(content.getCatalogID());
		// A missing catalog is logged and gives null, so callers must handle a null path.
		if (catalog == null) {
			LogUtil.warn("生成内容路径失败：所属栏目" + content.getCatalogID() + "未找到");
			return null;
		}
		if (StringUtil.isEmpty(publishPlatformID)) publishPlatformID = "pc";
		IPublishPlatform publishPlatform = PublishPlatformService.getInstance().get(publishPlatformID);
		// The extension comes from the platform for the catalog's site; if that is empty, the
		// catalog's StaticFileType property is used instead.
		String suffix = publishPlatform.getStaticFileType(catalog.getSiteID());
		if (StringUtil.isEmpty(suffix)) {
			suffix = CatalogUtil.getProperty(content.getCatalogID(), "StaticFileType", true);
		}
		String staticFileName = content.getStaticFileName();
		if (StringUtil.isNotNull(staticFileName)) {
			sb.append(CatalogUtil.getFullPath(catalog.getID()));
			sb.append(staticFileName);
			// Page numbers above 0 add "_n" before the extension: with file name "about", page 2
			// and extension ".html" the tail is "about_2.html", while page 0 gives "about.html".
			sb.append(pageIndex > 0 ? "_" + pageIndex : "").append(suffix);
		} else {
			sb.append(CatalogUtil.getFullPath(catalog.getID()));
			String rule = catalog.getDetailNameRule();
			// With no publish date, or with a rule other than the three date rules (such as Self),
			// no date folder is added. With rule YYYY/MM, content ID 123 and page 0, the tail is
			// the year, a slash, the two-digit month, a slash, then "123" and the extension.
			if (ObjectUtil.notEmpty(publishDate)) {
				if (DetailNameRule.Year.equals(rule)) {
					sb.append(DateUtil.toString(publishDate, "yyyy/"));
				} else if (DetailNameRule.Year_Month.equals(rule)) {
					sb.append(DateUtil.toString(publishDate, "yyyy/MM/"));
				} else if (DetailNameRule.Year_Month_Day.equals(rule)) {
					sb.append(DateUtil.toString(publishDate, "yyyy/MM/dd/"));
				}
			}
			sb.append(content.getID()).append(pageIndex > 0 ? "_" + pageIndex : "");
			sb.append(suffix);
		}
		return sb.toString();
	}
}
