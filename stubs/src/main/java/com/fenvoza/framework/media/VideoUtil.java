/* Stand-in for the host platform: framework media (VideoUtil). */
package com.fenvoza.framework.media;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;

/**
 * Runs a video conversion program (the first element of the command list) when the machine has it on
 * its PATH. Without it the file is left as it is and the conversion is logged as not done.
 */
public class VideoUtil {

	/**
	 * Converts src into dest with the commands; with rewriteSourceFile a successful result replaces src.
	 * The first and last arguments (a task and a listener in the real platform) are not used.
	 */
	public static void execute(Object task, List<String> commands, String src, String dest, boolean rewriteSourceFile, Object listener) {
		if (!hasProgram(commands.get(0))) {
			LogUtil.warn("Video not converted, " + commands.get(0) + " is not installed: " + src);
			return;
		}
		try {
			Process p = new ProcessBuilder(commands).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (p.waitFor() != 0 || !new File(dest).exists()) {
				LogUtil.warn("Video not converted, " + commands.get(0) + " failed: " + src);
				return;
			}
		} catch (IOException e) {
			LogUtil.warn("Video not converted: " + e.getMessage());
			return;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		if (rewriteSourceFile) {
			FileUtil.delete(src);
			FileUtil.move(dest, src);
		}
	}

	/** True when an executable of that name is in a folder of the PATH. */
	static boolean hasProgram(String name) {
		for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
			if (new File(dir, name).canExecute()) {
				return true;
			}
		}
		return false;
	}
}
