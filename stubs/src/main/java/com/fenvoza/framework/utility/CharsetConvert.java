/* Stand-in for the host platform: framework utilities (CharsetConvert). */
package com.fenvoza.framework.utility;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Re-encodes file content between UTF-8 and GBK.
 */
public class CharsetConvert {

	/** The file's bytes (read as UTF-8 when they are valid UTF-8, else as GBK) encoded in charset. */
	public static byte[] convertFile(byte[] bs, String fileName, String charset) {
		Charset from = StringUtil.isUTF8(bs) ? StandardCharsets.UTF_8 : Charset.forName("GBK");
		Charset to = Charset.forName(charset);
		if (from.equals(to)) {
			return bs;
		}
		LogUtil.info("Converting " + fileName + " from " + from + " to " + to);
		return new String(bs, from).getBytes(to);
	}
}
