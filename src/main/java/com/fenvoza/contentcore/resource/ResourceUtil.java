/*
 * Helper lookups and file operations for resource records: loading them by ID or stored path,
 * mapping suffixes to resource types and display names, and listing allowed suffixes. It also
 * builds absolute paths, creates or regenerates image thumbnails and re-encodes non-H.264 MP4
 * files with ffmpeg. getResourceType is the check ResourceManager.add uses to accept or reject an
 * upload. Stored paths are relative and are joined to SiteUtil.getSiteRoot wherever a file is
 * touched.
 */
package com.fenvoza.contentcore.resource;

import com.fenvoza.contentcore.code.CatalogResourceTypeCode;
import com.fenvoza.contentcore.code.ResourceAudioAllowType;
import com.fenvoza.contentcore.code.ResourceFileAllowType;
import com.fenvoza.contentcore.code.ResourceImageAllowType;
import com.fenvoza.contentcore.code.ResourceVideoAllowType;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.contentcore.util.ZImageUtil;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.media.FfmpegCommandBuilder;
import com.fenvoza.framework.media.MediaInfoParser;
import com.fenvoza.framework.media.VideoUtil;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCResources;

import java.io.File;
import java.io.FilenameFilter;

public class ResourceUtil {
	public static ZCResources getDAO(long resourceid) {
		ZCResources r = new ZCResources();
		r.setID(resourceid);
		// fill loads the row for the ID set above; a missing row gives null.
		if (r.fill()) {
			return r;
		}
		return null;
	}

	public static ZCResources getDAO(String resourceid) {
		// Long.parseLong throws NumberFormatException for null or non-numeric text.
		return getDAO(Long.parseLong(resourceid));
	}

	public static ZCResources getDAOByPath(String path) {
		if (StringUtil.isNull(path)) {
			return null;
		}
		ZCResources resource = new ZCResources();
		resource.setPath(path);
		// The query matches on path across all sites, and the first match is returned when there
		// are several.
		DAOSet<ZCResources> set = resource.query();
		if (!ObjectUtil.empty(set) && set.size() > 0) {
			return set.get(0);
		}
		return null;
	}
	
	
	/**
	 * 根据上传资源的上传路径，获取资源
	 * @param siteID
	 * @param path
	 * @return
	 */
	public static ZCResources getDAOByPath(long siteID,String path) {
		if (siteID <= 0 || StringUtil.isNull(path)) {
			return null;
		}
		// The leading slash is dropped so that "/upload/a.png" matches a stored Path of
		// "upload/a.png".
		if(path.startsWith("/")){
			path = path.substring(1);
		}
		ZCResources resource = new ZCResources();
		resource.setSiteID(siteID);
		resource.setPath(path);
		DAOSet<ZCResources> set = resource.query();
		if (!ObjectUtil.empty(set) && set.size() > 0) {
			return set.get(0);
		}
		return null;
	}

	/**
	 * 获取资源的缩略图的路径
	 * 
	 * @param dao
	 * @param width
	 *            图片宽度 如果图片宽度小于等于0，以默认的尺寸为主
	 * @param height
	 *            图片高度 如果图片高度小于等于0，以默认的尺寸为主
	 * @return
	 */
	public static String getResourceLogoFile(ZCResources dao, int width, int height) {
		if (dao == null) {
			return "";
		}
		return getResourceLogoFile(dao.getResourceType(), dao.getPath(), dao.getSiteID(), width, height);
	}

	/**
	 * 获取资源的缩略图的路径
	 * 
	 * @param resourceType
	 *            资源的类型
	 * @param path
	 *            资源的路径
	 * @param siteID
	 *            所属网站的id
	 * @param width
	 *            图片宽度 如果图片宽度小于等于0，以默认的尺寸为主
	 * @param height
	 *            图片高度 如果图片高度小于等于0，以默认的尺寸为主
	 * @return
	 */
	public static String getResourceLogoFile(String resourceType, String path, long siteID, int width, int height) {
		// Only images produce a thumbnail path, and a width or height of zero or less falls back
		// to ResourceBL.ThumbnailSize.
		if (CatalogResourceTypeCode.isImage(resourceType)) {
			width = width <= 0 ? ResourceBL.ThumbnailSize : width;
			height = height <= 0 ? ResourceBL.ThumbnailSize : height;
			String thumbnail = ZImageUtil.getThumbnailPath(path, width, height);
			// 如果此尺寸的缩略图不存在
			if (!FileUtil.exists(SiteUtil.getSiteRoot(siteID) + thumbnail)) {
				// 按此尺寸进行等比缩放图片
				String thumbnailAbsolutePath = ZImageUtil.saveThumbnail(SiteUtil.getSiteRoot(siteID) + path, width, height, false);
				if (ObjectUtil.empty(thumbnailAbsolutePath)) {
					return "";
				} else {
					thumbnailAbsolutePath = thumbnailAbsolutePath.substring(thumbnailAbsolutePath.lastIndexOf("/") + 1);
					thumbnail = thumbnail.substring(0, thumbnail.lastIndexOf("/") + 1) + thumbnailAbsolutePath;
				}
			}
			return thumbnail;
		} else if (CatalogResourceTypeCode.isVideo(resourceType)) {
			// Videos, like every non-image type, get an empty string.
			return "";
		}
		return "";
	}

	/**
	 * 获取资源的缩略图
	 * 
	 * @param dao
	 *            资源对象
	 * @return
	 */
	public static String getResourceLogoFile(ZCResources dao) {
		return getResourceLogoFile(dao, ResourceBL.ThumbnailSize, ResourceBL.ThumbnailSize);
	}

	/**
	 * 获取资源的缩略图
	 * 
	 * @param resourceid
	 *            资源id
	 * @return
	 */
	public static String getResourceLogoFile(long resourceid) {
		// An unknown ID makes getDAO return null, which the dao overload turns into "".
		return getResourceLogoFile(getDAO(resourceid));
	}

	/**
	 * 获取资源类型名称
	 * 
	 * @param ext
	 *            扩展名
	 * @return
	 */
	public static String getFileTypeName(String ext) {
		if (StringUtil.isEmpty(ext)) {
			// Empty or null input returns the localized unknown-file label.
			return LangUtil.get("@{Contentcore.UnknowFile}");
		}
		ext = ext.toLowerCase();
		// Image, video, audio and archive names are prefixed with the upper-cased suffix, e.g.
		// "png" gives "PNG" plus the image label. Office, PDF, Flash, JS and CSS get a fixed
		// label, and any other suffix gets its upper-case form plus the generic file label.
		if (ObjectUtil.in(ext, "gif", "jpg", "png", "bmp", "psd", "ai", "jpeg", "tif", "tiff")) {
			return ext.toUpperCase() + LangUtil.get("@{Contentcore.ImageFile}");
		} else if (ObjectUtil.in(ext, "avi", "mpg", "flv", "mpeg", "rm", "rmvb", "mov", "wmv", "wmp", "mp4")) {
			return ext.toUpperCase() + LangUtil.get("@{Contentcore.VideoFile}");
		} else if (ObjectUtil.in(ext, "mp3", "wma", "wav")) {
			return ext.toUpperCase() + LangUtil.get("@{Contentcore.AudioFile}");
		} else if (ObjectUtil.in(ext, "zip", "rar", "tar", "gz", "z", "iso", "cab", "jar")) {
			return ext.toUpperCase() + LangUtil.get("@{Contentcore.CompressedFile}");
		} else if (ObjectUtil.in(ext, "doc", "docx")) {
			return LangUtil.get("@{Contentcore.WordDocument}");
		} else if (ObjectUtil.in(ext, "xls", "xlsx")) {
			return LangUtil.get("@{Contentcore.ExcelSpreadsheet}");
		} else if (ObjectUtil.in(ext, "ppt", "pptx")) {
			return LangUtil.get("@{Contentcore.PowerpointPresentation}");
		} else if (ObjectUtil.in(ext, "pdf")) {
			return LangUtil.get("@{Contentcore.PDFDocument}");
		} else if (ObjectUtil.in(ext, "fla")) {
			return LangUtil.get("@{Contentcore.FlashFile}");
		} else if (ext.equalsIgnoreCase("js")) {
			return LangUtil.get("@{Contentcore.JavascriptFile}");
		} else if (ext.equalsIgnoreCase("css")) {
			return LangUtil.get("@{Contentcore.CSSFile}");
		} else {
			return ext.toUpperCase() + LangUtil.get("@{Contentcore.File}");
		}
	}

	/**
	 * 获取资源对应的绝对路径
	 * 
	 * @param resource
	 * @return
	 */
	public static String getResourceAbsolutePath(ZCResources resource) {
		// There is no null check, so the resource must be non-null.
		return SiteUtil.getSiteRoot(resource.getSiteID()) + resource.getPath();
	}

	/**
	 * 通过类型获取资源类型所对应的的支持的扩展名 <br>
	 * [全部返回:文件类型,视频类型,音频类型,图片类型]
	 * 
	 * @param resourceType
	 *            输入资源类型
	 * @return
	 */
	public static String getResourceAllowType(String resourceType) {
		if (CatalogResourceTypeCode.isImage(resourceType)) {
			return ResourceImageAllowType.getString();
		} else if (CatalogResourceTypeCode.isVideo(resourceType)) {
			return ResourceVideoAllowType.getString();
		} else if (CatalogResourceTypeCode.isMp3(resourceType)) {
			return ResourceAudioAllowType.getString();
		} else if (CatalogResourceTypeCode.isFile(resourceType)) {
			return ResourceFileAllowType.getString();
		} else {
			// An unrecognised or null type returns all four lists joined with commas, in file,
			// video, audio, image order.
			return ResourceFileAllowType.getString() + "," + ResourceVideoAllowType.getString() + "," + ResourceAudioAllowType.getString() + "," + ResourceImageAllowType.getString();
		}
	}

	/**
	 * 根据扩展名获取所属类型
	 * 
	 * @param suffix
	 *            扩展名
	 * @return
	 */
	public static String getResourceType(String suffix) {
		if (StringUtil.isEmpty(suffix)) {
			return null;
		}
		// Both the list and the suffix are wrapped in commas so only whole entries match. With
		// list "jpg,png", ",jpg,png," contains ",png," for suffix "PNG", but not ",pn," for "pn".
		// Image is tested first, then audio, video and file, so the first list holding the suffix
		// decides.
		if ((new StringBuilder(",").append(ResourceImageAllowType.getString()).append(",").toString()).indexOf(new StringBuilder(",").append(suffix.toLowerCase()).append(",").toString()) > -1) {
			return "image";
		} else if ((new StringBuilder(",").append(ResourceAudioAllowType.getString()).append(",").toString()).indexOf(new StringBuilder(",").append(suffix.toLowerCase()).append(",").toString()) > -1) {
			return "audio";
		} else if ((new StringBuilder(",").append(ResourceVideoAllowType.getString()).append(",").toString()).indexOf(new StringBuilder(",").append(suffix.toLowerCase()).append(",").toString()) > -1) {
			return "video";
		} else if ((new StringBuilder(",").append(ResourceFileAllowType.getString()).append(",").toString()).indexOf(new StringBuilder(",").append(suffix.toLowerCase()).append(",").toString()) > -1) {
			return "file";
		} else {
			return null;
		}
	}

	/**
	 * 重新设置资源缩略图
	 * 
	 * @param path
	 *            图片地址
	 */
	public static void resetThumbnails(String path) {
		// The path is absolute to the original image; "/x/abc.png" gives the prefix "abc_", and
		// every file in "/x/" starting with it is taken as a thumbnail.
		final String prefix = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + "_";
		File dir = new File(path.substring(0, path.lastIndexOf("/") + 1));
		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Whole names are matched, so a day folder left by another ResourceDirectoryRule is skipped.
				if (name.startsWith(prefix)) {
					return true;
				}
				return false;
			}
		});
		// 根据原图的缩略图来重新设置路径直接使用原缩略图的尺寸
		for (File file : files) {
			// The size is read between the last "_" and the last "." of each file, so
			// "abc_120x90.png" regenerates a 120 by 90 thumbnail from the original.
			String size = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("_") + 1, file.getAbsolutePath().lastIndexOf("."));
			int width = Integer.valueOf(size.split("x")[0]);
			int height = Integer.valueOf(size.split("x")[1]);
			ZImageUtil.saveThumbnail(path, width, height, false);
		}
	}

	/**
	 * 重置视频文件编码格式 暂时只处理MP4格式文件
	 * 
	 * @param path
	 */
	public static void resetVideoCodec(final String path) {
		// Only paths ending in ".mp4", in any letter case, are checked; anything else returns at
		// once.
		if (StringUtil.isEmpty(path) || !path.toLowerCase().endsWith(".mp4")) {
			return;
		}
		MediaInfoParser parser = new MediaInfoParser();
		parser.parse(path);
		// A video codec name starting with "h264" is left alone, and any other codec is re-encoded
		// to mp4.
		if (!parser.getvCodec().startsWith("h264")) {
			LogUtil.info("检测到mp4资源文件编码格式为：" + parser.getvCodec());
			FfmpegCommandBuilder fcb = new FfmpegCommandBuilder();
			fcb.addFfmpegCommand();
			fcb.addInputFileCommand(path);
			fcb.addOverwriteCommand();
			fcb.addVideoConvertCommand(FfmpegCommandBuilder.VideoResolution.SimpleDefinition);
			fcb.addCommand("-f");
			fcb.addCommand("mp4");
			boolean rewriteSourceFile = false;
			// The output goes to the same directory with "_dest_" prefixed, so "/v/a.mp4" gives
			// "/v/_dest_a.mp4". Source and destination are passed to VideoUtil.execute with
			// rewriteSourceFile true.
			String dest = path.substring(0, path.lastIndexOf("/") + 1) + "_dest_" + path.substring(path.lastIndexOf("/") + 1);
			rewriteSourceFile = true;
			fcb.addCommand(dest);
			VideoUtil.execute(null, fcb.getCommandList(), path, dest, rewriteSourceFile, null);
		}
	}
}
