package com.fenvoza.contentcore.resource;

import com.fenvoza.contentcore.code.CatalogResourceTypeCode;
import com.fenvoza.contentcore.property.impl.ResourceDirectoryRule;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.contentcore.util.ZImageUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.media.FfmpegCommandBuilder;
import com.fenvoza.framework.media.VideoUtil;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.thirdparty.commons.fileupload.FileItem;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.schema.ZCSite;

import java.io.File;
import java.util.Date;

/**
 * 资源文件：编号、文件名、存放目录，上传文件的保存、删除和缩略图/视频处理。资源文件存放在站点目录下的
 * upload/resources/&lt;资源类型&gt;/&lt;按站点ResourceDirectoryRule分的日期目录&gt;/&lt;资源ID&gt;.&lt;后缀&gt;
 */
public class ResourceBL {
	/**
	 * Paths under this directory are relative to the site root. The trailing "/" lets the resource
	 * type be appended directly.
	 */
	public static final String ResourceDirectory = "upload/resources/";

	/**
	 * Default thumbnail size, the one ResourceUtil and ResourceManager.copy assume.
	 */
	public static final int ThumbnailSize = 120;

	public static long getResourcesMaxID() {
		return NoUtil.getMaxID("ZCResourcesID");
	}

	/**
	 * Resource IDs are unique, so the ID is the file name without suffix, e.g. "1024".
	 */
	public static String generateResourceFileName(ZCResources resource) {
		return String.valueOf(resource.getID());
	}

	/**
	 * Directory relative to the site root, ending with "/": with rule "YYYY/MM" an image added on
	 * 2024-03-05 goes to "upload/resources/image/2024/03/".
	 */
	public static String getResourceRelativeDirectory(long siteID, String resourceType, Date addTime) {
		ZCSite site = SiteUtil.getDAO(siteID);
		// With no site, the rule is read from empty config props.
		String rule = ResourceDirectoryRule.getValue(site == null ? "" : site.getConfigProps());
		// Rules are written with upper-case YYYY and DD. The date pattern needs lower-case yyyy
		// and dd, while MM stays as month.
		String format = rule.replace("YYYY", "yyyy").replace("DD", "dd");
		// A resource with no add time goes under today's date directory.
		String datePath = DateUtil.toString(addTime == null ? new Date() : addTime, format);
		// Example: type "image", rule "YYYY/MM" and a date in March 2024 give
		// "upload/resources/image/2024/03/".
		return ResourceDirectory + resourceType + "/" + datePath + "/";
	}

	/**
	 * Writes the uploaded file to the resource's path under the site root, then makes its
	 * thumbnails.
	 */
	public static void addResourceFile(FileItem fileItem, ZCResources resource) {
		String path = ResourceUtil.getResourceAbsolutePath(resource);
		// The parent directory, up to and including the last "/", is made first so the write
		// succeeds in a new date directory.
		FileUtil.mkdir(path.substring(0, path.lastIndexOf("/") + 1));
		fileItem.write(new File(path));
		// This runs after the write because dealSpecialResourceType does nothing when the file is
		// not on disk.
		dealSpecialResourceType(resource);
	}

	/**
	 * Deletes the file with its logo file and the thumbnails beside it: "&lt;name&gt;_WxH.&lt;suffix&gt;"
	 * and the custom "t_&lt;name&gt;" of the image editor.
	 */
	public static void delResourceFile(ZCResources resource) {
		String siteRoot = SiteUtil.getSiteRoot(resource.getSiteID());
		File file = new File(siteRoot + resource.getPath());
		FileUtil.delete(file.getPath());
		// The logo is deleted on its own only when it is a different file from the resource
		// deleted above.
		if (StringUtil.isNotEmpty(resource.getLogoFile()) && !resource.getLogoFile().equals(resource.getPath())) {
			FileUtil.delete(siteRoot + resource.getLogoFile());
		}
		String name = file.getName();
		// Example: "1024.jpg" gives the prefix "1024_", which matches "1024_120x120.jpg". A name
		// with no dot, or only a leading one, is used whole.
		String prefix = (name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name) + "_";
		File[] files = file.getParentFile().listFiles((dir, n) -> n.startsWith(prefix) || n.equals("t_" + name));
		// listFiles gives null when the directory is missing or cannot be read.
		if (files != null) {
			for (File f : files) {
				FileUtil.delete(f.getPath());
			}
		}
	}

	/**
	 * Images: thumbnails already made are made again from the current file, and the default one
	 * is made if missing. Videos: the codec is reset to h264 and the first-second frame is saved
	 * as the logo file; both need the conversion program on the machine.
	 */
	public static void dealSpecialResourceType(ZCResources resource) {
		String path = ResourceUtil.getResourceAbsolutePath(resource);
		if (!FileUtil.exists(path)) {
			return;
		}
		if (CatalogResourceTypeCode.isImage(resource.getResourceType())) {
			ResourceUtil.resetThumbnails(path);
			// The 120x120 thumbnail is made only when the reset above did not leave one.
			if (!FileUtil.exists(ZImageUtil.getThumbnailPath(path, ThumbnailSize, ThumbnailSize))) {
				ZImageUtil.saveThumbnail(path, ThumbnailSize, ThumbnailSize, false);
			}
		} else if (CatalogResourceTypeCode.isVideo(resource.getResourceType())) {
			ResourceUtil.resetVideoCodec(path);
			if (StringUtil.isNotEmpty(resource.getLogoFile())) {
				String logo = SiteUtil.getSiteRoot(resource.getSiteID()) + resource.getLogoFile();
				FfmpegCommandBuilder fcb = new FfmpegCommandBuilder();
				fcb.addFfmpegCommand();
				fcb.addInputFileCommand(path);
				// With overwrite, processing again replaces an existing logo.
				fcb.addOverwriteCommand();
				// "-ss 1" seeks to the first second and "-vframes 1" writes a single frame, so the
				// logo is that frame.
				fcb.addCommand("-ss");
				fcb.addCommand("1");
				fcb.addCommand("-vframes");
				fcb.addCommand("1");
				fcb.addCommand(logo);
				VideoUtil.execute(null, fcb.getCommandList(), path, logo, false, null);
			}
		}
	}

	/**
	 * Turns a path relative to the site root into a URL of the context's site and platform: the
	 * preview URL when previewing, else the published site URL (the context's Prefix when the
	 * platform has none). URLs with a scheme and paths starting with "/" are kept.
	 */
	public static String getAbsoluteURL(String path, AbstractExecuteContext context) {
		if (StringUtil.isEmpty(path) || path.indexOf("://") > 0 || path.startsWith("/")) {
			return path;
		}
		long siteID = context.evalLong("Site.ID");
		String platformID = PublishPlatformUtil.getPlatformID(context);
		String prefix;
		if (context.isPreview()) {
			// Preview URLs use the site's directory name on the platform, e.g. "www_mobile".
			prefix = Config.getContextPath() + "preview/" + SiteUtil.getAlias(siteID, platformID) + "/";
		} else {
			prefix = PublishPlatformUtil.getSiteURL(siteID, platformID);
			if (StringUtil.isEmpty(prefix)) {
				prefix = context.eval("Prefix");
			}
		}
		// The context can give null for Prefix.
		if (prefix == null) {
			prefix = "";
		}
		if (prefix.length() > 0 && !prefix.endsWith("/")) {
			prefix += "/";
		}
		return prefix + path;
	}
}
