/*
 * Builds thumbnail names by inserting _WxH before the extension and writes thumbnails beside the
 * image, using a t_ sibling as the source when one exists. Images already within the box are
 * copied unless force is set; all others are scaled to fit.
 */
package com.fenvoza.contentcore.util;

import com.fenvoza.framework.media.ImageUtil;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;

import java.awt.Dimension;

/**
 * 缩略图工具类。图片"a/b.png"在宽200、高150下的缩略图为"a/b_200x150.png"。
 * 图片旁有裁剪生成的"t_"文件（如"a/t_b.png"）时，缩略图由它生成。
 */
public class ZImageUtil {

	/**
	 * 缩略图的路径
	 */
	public static String getThumbnailPath(String path, int width, int height) {
		int dot = path.lastIndexOf('.');
		// A dot that comes before the last slash belongs to a directory, so "a.b/c" gives
		// "a.b/c_200x150" instead of splitting inside the directory name.
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return path + "_" + width + "x" + height;
		}
		return path.substring(0, dot) + "_" + width + "x" + height + path.substring(dot);
	}

	/**
	 * 生成默认尺寸（120x120）的缩略图
	 */
	public static String saveThumbnail(String path) {
		return saveThumbnail(path, 120, 120, false);
	}

	/**
	 * 按比例生成缩略图，已存在时重新生成
	 * 
	 * @param path
	 *            图片的绝对路径
	 * @param force
	 *            为true时比缩略图尺寸小的图片也放大到该尺寸，否则原样复制
	 * @return 缩略图的绝对路径，图片不存在或不能读取时返回null
	 */
	public static String saveThumbnail(String path, int width, int height, boolean force) {
		String thumbnail = getThumbnailPath(path, width, height);
		int slash = path.lastIndexOf('/') + 1;
		String cut = path.substring(0, slash) + "t_" + path.substring(slash);
		// The thumbnail name still comes from the original path, so a t_ source writes to the same
		// file as the plain image would.
		String src = FileUtil.exists(cut) ? cut : path;
		try {
			Dimension d = ImageUtil.getDimension(src);
			if (!force && d.width <= width && d.height <= height) {
				return FileUtil.copy(src, thumbnail) ? thumbnail : null;
			}
			ImageUtil.scaleRateImageFile(src, thumbnail, width, height);
			return thumbnail;
		} catch (Exception e) {
			// Any failure, including an unreadable image, is logged and ends in null.
			LogUtil.warn("Thumbnail of " + src + " failed: " + e.getMessage());
			return null;
		}
	}
}
