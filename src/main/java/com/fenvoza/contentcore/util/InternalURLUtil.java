package com.fenvoza.contentcore.util;

import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.code.CatalogStatus;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内链工具类
 */
public class InternalURLUtil {
	/**
	 * Detection uses startsWith on this exact text, and parse strips its length before reading
	 * parameters.
	 */
	public static final String URLPrefix = "ZRL://";

	/**
	 * 判断内容连接是不是系统生成的内链URL
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isInteralURL(String url) {
		if (url != null && url.startsWith(URLPrefix)) {
			return true;
		}
		return false;
	}

	/**
	 * 检查内链是否已经发布过，被引用目录或内容是否已发布过
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isPublished(String url) {
		// Addresses that are not internal links count as published; an internal link whose catalog
		// no longer exists counts as unpublished.
		if (!url.startsWith(URLPrefix)) {
			return true;
		}
		InternalURL iu = new InternalURL();
		iu.parse(url);
		ZCCatalog catalog = CatalogUtil.getDAO(iu.getCatalogID());
		if (catalog == null) {
			return false;
		}
		// 内容内链按内容状态判断，否则按目录状态判断
		if (iu.getContentID() != 0) {
			long status = new Q("select Status from ZCContent where ID=?",
					new Object[] { iu.getContentID() }).executeLong();
			if (status == ContentStatus.PUBLISHED) {
				return true;
			} else {
				return false;
			}
		} else {
			if (catalog.getStatus() == CatalogStatus.Published) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 解析内链字符串，返回InternalURL对象
	 */
	public static InternalURLUtil.InternalURL parseInteralURL(String url) {
		// Returns null for anything that is not an internal link, so callers test with
		// isInteralURL first, as getRedirectURLName does.
		if (!isInteralURL(url)) {
			return null;
		}
		InternalURL iu = new InternalURL();
		iu.parse(url);
		return iu;
	}

	public static String getInteralURL(long catalogID) {
		InternalURLUtil.InternalURL iu = new InternalURLUtil.InternalURL(
				catalogID);
		return iu.toString();
	}

	public static String getInteralURL(long catalogID, long contentID) {
		InternalURLUtil.InternalURL iu = new InternalURLUtil.InternalURL(
				catalogID, contentID);
		return iu.toString();
	}

	/**
	 * 将内链转换为实际访问地址
	 * 
	 * @param prefix
	 * @param url
	 * @param isPreview
	 * @param platformID
	 */
	public static String getActualURL(String prefix, String url,
			boolean isPreview, String platformID) {
		// Plain addresses pass through unchanged; only ZRL links are resolved.
		if (!url.startsWith(URLPrefix)) {
			return url;
		}

		InternalURL iu = new InternalURL();
		iu.parse(url);
		IContentType ct = ContentTypeService.getContentType(iu
				.getContentType());
		// A link to a catalog that no longer exists resolves to an empty string in both preview
		// and published mode.
		ZCCatalog catalog = CatalogUtil.getDAO(iu.getCatalogID());
		if (catalog == null) {
			return "";
		}

		// Preview uses the content preview page only when the content ID, type and type handler
		// are all present; otherwise it falls back to the catalog preview page with the catalog
		// ID.
		if (isPreview) {
			if (iu.getContentID() != 0 && StringUtil.isNotNull(iu.getContentType())
					&& ObjectUtil.notEmpty(ct)) {
				return prefix + ct.getDetailPreviewURL() + "?ContentType="
						+ iu.getContentType() + "&ID=" + iu.getContentID();
			} else {
				return prefix + "catalog/preview?ContentType="
						+ iu.getContentType() + "&ID=" + iu.getCatalogID();
			}

		} else {
			if (iu.getContentID() != 0) {
				if (ct == null) {
					// A content link whose type cannot be resolved falls back to the site's home
					// URL for the platform.
					return PublishPlatformUtil.getSiteURL(
							catalog.getSiteID(), platformID);
				} else {
					ZCContent content = new ZCContent();
					content.setID(iu.getContentID());
					// The row is loaded by ID, so getPublishedURL can read its catalog, link flag
					// and type.
					content.fill();
					return ContentUtil.getPublishedURL(prefix, content,
							platformID);
				}
			} else {
				return CatalogUtil.getPublishedURL(prefix,
						CatalogUtil.getDAO(iu.getCatalogID()), platformID);
			}
		}

	}

	/**
	 * 内链的正则
	 */
	private final static Pattern ZRLPattern = Pattern
			.compile("([\"|'])(ZRL://.*?)([\"|'])", Pattern.CASE_INSENSITIVE
					| Pattern.MULTILINE | Pattern.DOTALL);

	// 处理HTML中内链的工具方法
	public static Mapx<String, String> getDealZRLMapx(String bodyText,
			AbstractExecuteContext context) {
		// Null text gives a null map; dealZRL checks for null before calling.
		if (bodyText == null) {
			return null;
		}
		Mapx<String, String> repMap = new Mapx<String, String>();
		Matcher matcher = ZRLPattern.matcher(bodyText);
		while (matcher.find()) {
			String zrl = matcher.group();
			// Strips the surrounding quote characters; the same quotes are put back below.
			String url = zrl.substring(1, zrl.length() - 1);
			// Inside HTML, attribute values carry "&amp;", which must become "&" before the
			// parameters are split.
			url = getActualURL(StringUtil.replaceEx(url, "&amp;", "&"), context);
			url = matcher.group(1) + url + matcher.group(3);
			// The key is the whole quoted match, so a link used several times is stored once with
			// the same resolved value.
			repMap.put(zrl, url);
		}
		return repMap;
	}
	
	public static String dealZRL(String bodyText, AbstractExecuteContext context) {
		if(bodyText==null){
		    return bodyText;
		}
		Mapx<String, String> repMap = getDealZRLMapx(bodyText, context);
		for (String key : repMap.keySet()) {
			// Because keys keep their quotes, only quoted occurrences of a link are replaced, not
			// the same text elsewhere.
			bodyText = StringUtil.replaceEx(bodyText, key, repMap.get(key));
		}
		return bodyText;
	}

	/**
	 * 按模板上下文将内链转换为实际访问地址
	 * 
	 * @param url
	 * @param context
	 */
	public static String getActualURL(String url, AbstractExecuteContext context) {
		// Works like the prefix overload, but takes the prefix from the context: FrontAppContext
		// in preview, Prefix otherwise.
		String platformID = PublishPlatformUtil.getPlatformID(context);
		if (!url.startsWith(URLPrefix)) {
			return url;
		}

		InternalURL iu = new InternalURL();
		iu.parse(url);
		IContentType ct = ContentTypeService.getContentType(iu
				.getContentType());
		ZCCatalog catalog = CatalogUtil.getDAO(iu.getCatalogID());
		if (catalog == null) {
			return "";
		}

		if (context.isPreview()) {
			String prefix = context.eval("FrontAppContext");
			if (iu.getContentID() != 0 && StringUtil.isNotNull(iu.getContentType())
					&& ObjectUtil.notEmpty(ct)) {
				return prefix + ct.getDetailPreviewURL() + "?ContentType="
						+ iu.getContentType() + "&ID=" + iu.getContentID();
			} else {
				return prefix + "catalog/preview?ContentType="
						+ iu.getContentType() + "&ID=" + iu.getCatalogID();
			}

		} else {
			String prefix = context.eval("Prefix");
			// A catalog on a different site from the one being rendered uses that site's URL, with
			// a trailing slash added, in place of the context prefix.
			if(catalog.getSiteID()!=context.evalLong("Site.ID")){
				prefix = SiteUtil.getDAO(catalog.getSiteID()).getURL();
				if(!prefix.endsWith("/")){
					prefix=prefix+"/";
				}
			}
			if(prefix==null){
				prefix="";
			}
			if (iu.getContentID() != 0) {
				// The site URL gets a trailing slash and is returned only when the content type
				// cannot be resolved.
				String siteURL = PublishPlatformUtil.getSiteURL(
						catalog.getSiteID(), platformID);
				if (!siteURL.endsWith("/")) {
					siteURL += "/";
				}
				if (ct == null) {
					return siteURL;
				} else {
					ZCContent content = new ZCContent();
					content.setID(iu.getContentID());
					content.fill();
					return ContentUtil.getPublishedURL(prefix, content,
							platformID);
				}
			} else {
				return CatalogUtil.getPublishedURL(prefix,
						CatalogUtil.getDAO(iu.getCatalogID()), platformID);
			}
		}

	}

	/**
	 * 内链信息
	 * <P>
	 * ZRL://path?Type=Info&ID=1001&Catalog=17
	 */
	public static class InternalURL {
		private String path;// 类似HZ/CZ
		private String contentType;// 内容类型如FreeText
		private long catalogID;
		private long contentID;

		/**
		 * Used before parse, which sets type, catalog and content ID but never path.
		 */
		protected InternalURL() {
		}

		/**
		 * 构造内链信息,内容ID
		 * 
		 * @param catalogID
		 * @param contentID
		 */
		public InternalURL(long catalogID, long contentID) {
			// The content type comes from the catalog, or is null when the catalog does not exist.
			this.path = CatalogUtil.getFullPath(catalogID);
			if (CatalogUtil.getDAO(catalogID) == null) {
				contentType = null;
			} else {
				contentType = CatalogUtil.getDAO(catalogID).getContentType();
			}
			this.catalogID = catalogID;
			this.contentID = contentID;
		}

		/**
		 * 构造内链信息,目录ID
		 * 
		 * @param catalogID
		 *            目录ID
		 */
		public InternalURL(long catalogID) {
			this.path = CatalogUtil.getFullPath(catalogID);
			this.contentType = CatalogUtil.getDAO(catalogID).getContentType();
			this.catalogID = catalogID;
		}

		public void parse(String interalURL) {
			String path = interalURL.substring(URLPrefix.length());
			int i = path.lastIndexOf("?");
			String params = path.substring(i + 1);
			Mapx<String, String> map = StringUtil.splitToMapx(params, "&", "=");
			contentType = map.getString("Type");
			catalogID = map.getLong("Catalog");
			contentID = map.getLong("ID");
		}

		@Override
		public String toString() {
			String result = URLPrefix + this.path + "?Type=" + this.contentType;
			// A content ID of 0 marks a catalog link, so the ID parameter is left out and the link
			// points at the catalog.
			if (contentID != 0) {
				result += "&ID=" + this.contentID;
			}
			result += "&Catalog=" + this.catalogID;
			return result;
		}

		public String getPath() {
			return path;
		}

		public String getContentType() {
			return contentType;
		}

		public long getCatalogID() {
			return catalogID;
		}

		public long getContentID() {
			return contentID;
		}
	}
}
