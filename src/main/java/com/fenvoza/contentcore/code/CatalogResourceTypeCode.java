/*
 * Defines the resource kinds a catalog can manage (image, audio, video and file) as a fixed code
 * type, plus static predicates that test a raw type string against one kind.
 */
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
	 * Null input gives false.
	 */
	public static boolean isImage(String type) {
		return IMAGE.equals(type);
	}
	
	/**
	 * True only for the exact key "audio"; the comparison is case-sensitive, and null gives false,
	 * as in the other checks.
	 */
	public static boolean isMp3(String type) {
		return AUDIO.equals(type);
	}
	
	public static boolean isVideo(String type) {
		return VIDEO.equals(type);
	}
	
	public static boolean isFile(String type) {
		return FILE.equals(type);
	}
	
}
