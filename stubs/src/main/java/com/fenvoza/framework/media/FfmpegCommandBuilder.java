/* Stand-in for the host platform: framework media (FfmpegCommandBuilder). */
package com.fenvoza.framework.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the argument list of an ffmpeg call, for VideoUtil.execute.
 */
public class FfmpegCommandBuilder {
	private final List<String> commands = new ArrayList<String>();

	/** Target frame sizes of a conversion. */
	public enum VideoResolution {
		SimpleDefinition("640x480");

		private final String size;

		VideoResolution(String size) {
			this.size = size;
		}
	}

	public void addFfmpegCommand() {
		commands.add("ffmpeg");
	}

	public void addInputFileCommand(String file) {
		commands.add("-i");
		commands.add(file);
	}

	public void addOverwriteCommand() {
		commands.add("-y");
	}

	public void addCommand(String command) {
		commands.add(command);
	}

	/** H.264 video with AAC sound in the resolution's frame size. */
	public void addVideoConvertCommand(VideoResolution resolution) {
		commands.add("-vcodec");
		commands.add("libx264");
		commands.add("-acodec");
		commands.add("aac");
		commands.add("-s");
		commands.add(resolution.size);
	}

	public List<String> getCommandList() {
		return commands;
	}
}
