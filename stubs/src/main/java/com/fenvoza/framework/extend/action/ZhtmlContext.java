/* Stand-in for the host platform: framework extensions (ZhtmlContext). */
package com.fenvoza.framework.extend.action;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.RequestData;
import com.fenvoza.framework.utility.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The page a ZhtmlExtendAction adds to: the request of the call and, in order, the views it includes.
 */
public class ZhtmlContext {
	private final RequestData request;
	private final List<String> includes = new ArrayList<>();
	private final StringBuilder out = new StringBuilder();

	public ZhtmlContext(RequestData request) {
		this.request = request;
	}

	public RequestData getRequest() {
		return request;
	}

	/**
	 * Appends the named view (a path relative to the class path or the web root, an optional "?query" ignored) to the
	 * output. A view found nowhere is logged and left out.
	 */
	public void include(String path) {
		String file = path.indexOf('?') < 0 ? path : path.substring(0, path.indexOf('?'));
		try (InputStream in = ZhtmlContext.class.getClassLoader().getResourceAsStream(file)) {
			String text;
			File f = new File(Config.getContextRealPath(), file);
			if (in != null) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} else if (f.isFile()) {
				text = Files.readString(f.toPath(), StandardCharsets.UTF_8);
			} else {
				LogUtil.warn("View not found: " + file);
				return;
			}
			includes.add(path);
			out.append(text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The included paths, in order. */
	public List<String> getIncludes() {
		return includes;
	}

	/** The included views' contents, in order. */
	public String getOut() {
		return out.toString();
	}
}
