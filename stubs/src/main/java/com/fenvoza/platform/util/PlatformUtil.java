/* Stand-in for the host platform: platform helpers (PlatformUtil). */
package com.fenvoza.platform.util;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.schema.ZDCode;

/**
 * Helpers of the platform's pages.
 */
public class PlatformUtil {
	/** The icon of a file type, e.g. "icons/filetype/jpg.png"; "icons/filetype/file.png" without a suffix. */
	public static String getFileIconBySuffix(String suffix) {
		if (suffix == null || suffix.trim().isEmpty()) {
			return "icons/filetype/file.png";
		}
		return "icons/filetype/" + suffix.trim().toLowerCase().replaceFirst("^\\.", "") + ".png";
	}

	/** Code value -> code name of a code type (see CodeCache). */
	public static Mapx<String, String> getCodeMap(String codeType) {
		Mapx<String, String> map = new Mapx<>();
		for (ZDCode code : CodeCache.getMapx(codeType).values()) {
			map.put(code.getCodeValue(), code.getCodeName());
		}
		return map;
	}
}
