/*
 * Lists the three parts a site export can include (site data, resource files and template files)
 * as a fixed code type keyed by plain strings.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.platform.FixedCodeType;

//网站导出类型
//导出类型(站数据,资源文件,模板文件)
public class ExportSiteType extends FixedCodeType {
	public static final String SITEDATA = "SiteData";
	public static final String RESOURCE = "ResourceFile";
	public static final String TEMPLATE = "TemplateFile";
	
	public ExportSiteType() {
		super("ExportSiteType", "@{Contentcore.ExportFileType}", false, false);
		addFixedItem(SITEDATA, "@{Contentcore.SiteData}", null);
		addFixedItem(RESOURCE, "@{Contentcore.ResourceFile}", null);
		addFixedItem(TEMPLATE, "@{Contentcore.ExportTemplateFile}", null);
	}
}
