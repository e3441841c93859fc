/* Stand-in for the host platform: framework UI layer (UploadAction). */
package com.fenvoza.framework.ui.control;

import com.fenvoza.framework.thirdparty.commons.fileupload.FileItem;

import java.util.List;

/** Files uploaded with a call. */
public class UploadAction {
	private final List<FileItem> files;

	public UploadAction(List<FileItem> files) {
		this.files = files;
	}

	/** The first file; null when none was uploaded. */
	public FileItem getFirstFile() {
		return files.isEmpty() ? null : files.get(0);
	}

	public List<FileItem> getAllFiles() {
		return files;
	}
}
