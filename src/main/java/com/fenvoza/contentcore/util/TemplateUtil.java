/*
 * Turns a page file name into the site's interactive template path: only the last path segment is
 * kept and placed under template/interactive/, and the full name puts the platform root from
 * SiteUtil in front of it.
 */
package com.fenvoza.contentcore.util;

import com.fenvoza.framework.utility.FileUtil;

/**
 * 模板工具类。站点自定义的互动模板放在发布平台根目录的 template/interactive/ 下，文件名与默认模板相同。
 */
public class TemplateUtil {

	/**
	 * 互动模板相对于站点发布根目录的文件名，如"/member/login.html"得到"template/interactive/login.html"
	 */
	public static String getInteractiveTemplateFileName(String fileName) {
		String name = FileUtil.normalizePath(fileName);
		// lastIndexOf gives -1 when there is no slash, so +1 yields 0 and the whole name is kept.
		return "template/interactive/" + name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * 站点在发布平台下自定义互动模板的绝对路径
	 */
	public static String getInteractiveTemplateFullName(long siteID, String platformID, String fileName) {
		return SiteUtil.getSiteRoot(siteID, platformID) + getInteractiveTemplateFileName(fileName);
	}
}
