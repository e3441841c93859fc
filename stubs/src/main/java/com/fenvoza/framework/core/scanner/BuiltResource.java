/* Stand-in for the host platform: framework class scanner (BuiltResource). */
package com.fenvoza.framework.core.scanner;

import java.io.File;

/**
 * A file under a class folder: its name relative to the folder ("a/b/C.class") and the file.
 */
public class BuiltResource {
	private final String fullName;
	private final File file;

	public BuiltResource(String fullName, File file) {
		this.fullName = fullName;
		this.file = file;
	}

	public String getFullName() {
		return fullName;
	}

	public File getFile() {
		return file;
	}
}
