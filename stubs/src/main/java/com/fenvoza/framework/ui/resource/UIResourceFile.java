/* Stand-in for the host platform: framework UI resources (UIResourceFile). */
package com.fenvoza.framework.ui.resource;

import com.fenvoza.framework.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A file of the UI, by its path under the web root: the file in the web root if there is one,
 * else the class-path resource of that path.
 */
public class UIResourceFile {
	private final String path;
	private File file;
	private URL url;

	/** The path is relative to the web root or starts with it. */
	public UIResourceFile(String path) {
		path = path.replace('\\', '/');
		String root = Config.getContextRealPath();
		if (path.startsWith(root)) {
			path = path.substring(root.length());
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		this.path = path;
		file = new File(root + path);
		if (!file.exists()) {
			file = null;
			url = UIResourceFile.class.getClassLoader().getResource(path);
			if (url != null && "file".equals(url.getProtocol())) {
				try {
					file = new File(url.toURI());
				} catch (URISyntaxException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
	}

	public boolean exists() {
		return file != null || url != null;
	}

	public boolean isDirectory() {
		return file != null && file.isDirectory();
	}

	/** The files below this directory, at any depth. */
	public List<UIResourceFile> listSubFiles() {
		List<UIResourceFile> list = new ArrayList<>();
		File[] children = file.listFiles();
		for (File child : children) {
			UIResourceFile sub = new UIResourceFile(path + "/" + child.getName());
			if (sub.isDirectory()) {
				list.addAll(sub.listSubFiles());
			} else {
				list.add(sub);
			}
		}
		return list;
	}

	/** The path under the web root. */
	public String getFullPath() {
		return path;
	}

	public byte[] readByte() {
		try (InputStream in = toStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String readText() {
		return new String(readByte(), Charset.forName(Config.getGlobalCharset()));
	}

	public InputStream toStream() {
		try {
			return file != null ? Files.newInputStream(file.toPath()) : url.openStream();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
