/*
 * Rewrites resource links in an HTML body for publishing, reading the site, content copy, platform
 * and prefix from the execute context. process replaces each {ContextPath} link first. dealImage
 * then strips imagerela attributes and maps each related resource's preview folder to its
 * published folder. dealZRL runs next, and the preview prefix is swapped for Prefix when one is
 * set. bodyText is overwritten at every stage, so calling process again works on its own output.
 */
package com.fenvoza.contentcore.resource;

import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCResources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlResourceProcessor {

	/**
	 * Group 1 is the imagerela value without its quotes; DOTALL lets a tag span lines.
	 */
	private static final Pattern ImgTagPattern = Pattern.compile(
			"<img[^>]+imagerela\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>",
			Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
	private AbstractExecuteContext context;
	private String bodyText;

	public HtmlResourceProcessor(AbstractExecuteContext context, String bodyText) {
		this.context = context;
		this.bodyText = bodyText;
	}

	public String process() {
		if (ObjectUtil.empty(bodyText)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int last = 0;
		for (;;) {
			int i = bodyText.indexOf("{ContextPath}", last);
			if (i < 0) {
				sb.append(bodyText.substring(last));
				break;
			}
			sb.append(bodyText.substring(last, i));
			int end = -1;
			// 13 is the length of {ContextPath}. The link ends at the first space, quote, ?,
			// newline, &, > or #, and a link with no such end is copied unchanged.
			for (int j = i + 13; j < bodyText.length(); j++) {
				if (ObjectUtil.in(bodyText.charAt(j), ' ', '\'', '"', '?', '\n', '&',
						'>', '#')) {
					end = j;
					break;
				}
			}
			if (end < 0) {
				sb.append(bodyText.substring(i));
				break;
			}
			String path = bodyText.substring(i, end);
			path = rewrite(path);
			sb.append(path);
			last = end;
		}
		bodyText = sb.toString();
		bodyText = dealImage();
		bodyText = InternalURLUtil.dealZRL(bodyText, context);
		// Because this step runs last, it also catches preview-prefix text left by the earlier
		// steps.
		String prefix = context.eval("Prefix");
		if (StringUtil.isNotEmpty(prefix)) {
			bodyText = StringUtil.replaceEx(bodyText, SiteUtil
					.getPreviewPrefix(context.evalLong("Site.ID")), prefix);
		}
		return bodyText;
	}

	/*
	 * 处理转换成缩略图的图片
	 */
	private String dealImage() {
		if(StringUtil.isNull(bodyText)) {
			return null;
		}
		long contentID = context.evalLong("Content.CopyID");
		long siteID = context.evalLong("Site.ID");
		String platformID = PublishPlatformUtil.getPlatformID(context);
		Mapx<String, String> repMap = new Mapx<String, String>();
		Matcher matcher = ImgTagPattern.matcher(bodyText);
		StringBuilder html = new StringBuilder();
		int index = 0;
		while (matcher.find()) {
			String tag = bodyText.substring(matcher.start(), matcher.end());
			// The attribute starts at the last "imagerela" before the matched value, in any case and
			// with either quote, and ends at the quote after the value.
			int start = tag.toLowerCase().lastIndexOf("imagerela", matcher.start(1) - matcher.start());
			int end = matcher.end(1) - matcher.start();
			String relaID = matcher.group(1);
			// 如果image标签中存在rela属性，删除这个rela属性
			int i = start;
			// Walks back to the space or line break before the attribute so that both it and the
			// attribute are cut from the tag.
			for (; !Character.isWhitespace(tag.charAt(i)) && i >= 0; i--)
				;
			// For <img imagerela="12" src="x">, start is 5, i stops at the space at 4 and end is
			// 18, which gives <img src="x">.
			tag = tag.substring(0, i) + tag.substring(end + 1);
			html.append(bodyText.substring(index, matcher.start())); // 标签前的文本属性
			html.append(tag); // 改掉的图片标签
			index = matcher.end(); // 标签后的文本
			// The tag is rewritten even when the value is not numeric or no resource matches; only
			// the URL mapping is skipped.
			if (!StringUtil.isDigit(relaID)) {
				continue;
			}
			ZCResources resource = ResourceUtil.getDAO(relaID);
			if (resource == null) {
				continue;
			}
			String publishedUrl = ResourceBL.getAbsoluteURL(resource.getPath(), context);
			String previewUrl = SiteBL.getPreviewPrefix(siteID) + resource.getPath();
			String fileName = publishedUrl.substring(publishedUrl.lastIndexOf("/") + 1);
			// This check is case-sensitive, so a tag written <IMG skips the platform renaming and
			// the cross-site lookup.
			if (tag.startsWith("<img")) {
				String suffix = fileName.substring(fileName.lastIndexOf("."));
				String name = fileName.substring(0, fileName.lastIndexOf("."));
				// For a non-pc platform with a thumbnail size of, say, 300 by 200, the name a
				// becomes a_300x200 and the thumbnails are generated. Inline width scripts and
				// other a_NxN. references are then mapped to that size.
				if (StringUtil.isNotNull(platformID) && !"pc".equals(platformID)) {
					IPublishPlatform target = PublishPlatformService.getInstance().get(
							platformID);
					if (!ObjectUtil.empty(target)) {
						int width = target.getThumbnailImageWidth(siteID);
						int height = target.getThumbnailImageHeight(siteID);
						if (width > 0 && height > 0) {
							name += "_" + width + "x" + height;
						}
						PublishPlatformUtil.createImages(resource.getPath(), siteID, target);

						repMap.put("if\\(this\\.width&gt;(\\d+)\\)\\{this\\.width=(\\d+);\\}",
								"if(this.width&gt;" + width + "){this.width=" + width + ";}");
					}
					repMap.put(fileName.substring(0, fileName.indexOf(".")) + "_\\d+x\\d+.", name + ".");
					name += suffix;
				}
				if (contentID != 0) {
					ZCContent content = new ZCContent();
					content.setID(contentID);
					if (content.fill() && !publishedUrl.contains(":/")
							&& siteID != content.getSiteID()) {
						Mapx<String, Object> map = context.evalMap("Site");
						map.put("ID", content.getSiteID());
						publishedUrl = ResourceBL.getAbsoluteURL(resource.getPath(), context);
						map.put("ID", siteID);
					}
				}
				publishedUrl = publishedUrl.substring(0, publishedUrl.lastIndexOf("/") + 1) + name;
			}
			// Only the folder is mapped, so every reference under the preview folder, such as the
			// prefix plus upload/img, points to the published folder whatever its file name.
			publishedUrl = publishedUrl.substring(0, publishedUrl.lastIndexOf("/"));
			repMap.put(previewUrl.substring(0, previewUrl.lastIndexOf("/")), publishedUrl);
		}
		html.append(bodyText.substring(index));
		bodyText = html.toString();
		// Replacements run after all tags are scanned, so each one applies across the whole body;
		// a later tag with the same key overwrites an earlier value.
		for (String key : repMap.keySet()) {
			bodyText = StringUtil.replaceAllIgnoreCase(bodyText, key, repMap.get(key));
		}
		return bodyText;
	}

	private String rewrite(String path) {
		path = path.trim();
		// Links under this site's pc preview folder become absolute resource URLs, so
		// {ContextPath}preview/abc/upload/a.jpg passes upload/a.jpg to getAbsoluteURL. Other
		// {ContextPath} links get the configured context path instead.
		String siteAlias = SiteUtil.getAlias(context.evalLong("Site.ID"), "pc");
		String sitePrefix = "{ContextPath}preview/" + siteAlias + "/";
		if (path.startsWith(sitePrefix)) {
			path = path.substring(sitePrefix.length());
			path = ResourceBL.getAbsoluteURL(path, context);
		} else if (path.startsWith("{ContextPath}")) {
			path = Config.getContextPath() + path.substring(13);
		}
		return path;
	}
}
