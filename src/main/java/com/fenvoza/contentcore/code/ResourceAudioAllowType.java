/*
 * Declares the audio-upload extension code table, seeded with three fixed items whose code and
 * name are the same text.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.FixedCodeType;
import com.fenvoza.platform.util.CodeCache;

/**
 * 音频资源允许上传的文件扩展名（小写，不带点）。可以在码表中添加新的扩展名。
 */
public class ResourceAudioAllowType extends FixedCodeType {
	public static final String CodeType = "ResourceAudioAllowType";

	public ResourceAudioAllowType() {
		super(CodeType, "@{Contentcore.ResourceAudioAllowType}", true, false);
		addFixedItem("mp3", "mp3", null);
		addFixedItem("wav", "wav", null);
		addFixedItem("wma", "wma", null);
	}

	/**
	 * 所有允许的扩展名，逗号分隔，如"mp3,wav"
	 */
	public static String getString() {
		// Reads the keys from the code cache rather than from the fixed items, so the list follows
		// the cached table and not only the three seeds.
		return StringUtil.join(CodeCache.getMapx(CodeType).keySet());
	}
}
