/* Stand-in for the host platform: framework utilities (IOUtil). */
package com.fenvoza.framework.utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.fenvoza.framework.core.handler.ZAction;

/**
 * Stream helpers for downloads through a ZAction's response.
 */
public class IOUtil {

	/** "512 bytes", "1.2 KB", "3.4 MB", "1.0 GB". */
	public static String byteCountToDisplaySize(long size) {
		if (size < 1024) {
			return size + " bytes";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size / 1024.0;
		int i = 0;
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format("%.1f %s", value, units[i]);
	}

	/**
	 * Names the downloaded file. A servlet response would get a Content-Disposition header here; the
	 * stand-in response carries only its body, so the name is logged.
	 */
	public static void setDownloadFileName(Object request, ZAction.StandInResponse response, String fileName) {
		LogUtil.info("Download: " + fileName);
	}

	/** Names the download and copies the stream into the response body. */
	public static void download(Object request, ZAction.StandInResponse response, String fileName, FileInputStream fis) throws IOException {
		setDownloadFileName(request, response, fileName);
		OutputStream os = response.getOutputStream();
		fis.transferTo(os);
		os.flush();
	}
}
