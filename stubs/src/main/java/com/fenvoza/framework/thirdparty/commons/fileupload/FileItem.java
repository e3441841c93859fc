/* Stand-in for the host platform: framework file upload (FileItem). */
package com.fenvoza.framework.thirdparty.commons.fileupload;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * An uploaded file; in the stand-in, a local file handed to the call.
 */
public class FileItem {
	private final File file;

	public FileItem(File file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public long getSize() {
		return file.length();
	}

	/** Copies the uploaded content to the target file, replacing it. */
	public void write(File target) {
		try {
			Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
