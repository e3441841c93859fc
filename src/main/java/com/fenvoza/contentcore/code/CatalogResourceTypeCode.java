package com.fenvoza.contentcore.code;

import com.fenvoza.platform.FixedCodeType;

/**
 * 栏目可管理资源类型
 */
public class CatalogResourceTypeCode extends FixedCodeType {
	public static final String IMAGE = "image";
	public static final String AUDIO = "audio";
	public static final String VIDEO = "video";
	public static final String FILE = "file";
	
	public CatalogResourceTypeCode() {
		super("CatalogResourceType", "@{Contentcore.CatalogType}", false, false);
		addFixedItem(IMAGE, "@{Contentcore.Image}", null);
		addFixedItem(AUDIO, "@{Contentcore.Audio}", null);
		addFixedItem(VIDEO, "@{Contentcore.Video}", null);
		addFixedItem(FILE, "@{Contentcore.File}", null);
	}
	
	/**
	 * These compare against literals equal to the constants above, so changing a constant's value
	 * means changing the literal here too. Null input gives false.
	 */
	public static boolean isImage(String sufix) {
		return "image".equals(sufix);
	}
	
	public static boolean isMp3(String sufix) {
		return "audio".equals(sufix);
	}
	
	public static boolean isVideo(String sufix) {
		return "video".equals(sufix);
	}
	
	public static boolean isFile(String sufix) {
		return "file".equals(sufix);
	}
	
}
