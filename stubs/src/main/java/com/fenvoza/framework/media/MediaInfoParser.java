/* Stand-in for the host platform: framework media (MediaInfoParser). */
package com.fenvoza.framework.media;

import java.io.IOException;

import com.fenvoza.framework.utility.LogUtil;

/**
 * Reads a media file's video codec through ffprobe when the machine has it; otherwise the codec stays
 * unknown ("").
 */
public class MediaInfoParser {
	private String vCodec = "";

	public void parse(String file) {
		if (!VideoUtil.hasProgram("ffprobe")) {
			LogUtil.warn("Media info not read, ffprobe is not installed: " + file);
			return;
		}
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=codec_name",
					"-of", "default=noprint_wrappers=1:nokey=1", file).start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			if (p.waitFor() == 0) {
				vCodec = out;
			}
		} catch (IOException e) {
			LogUtil.warn("Media info not read: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The video codec name, such as "h264"; "" when unknown. */
	public String getvCodec() {
		return vCodec;
	}
}
