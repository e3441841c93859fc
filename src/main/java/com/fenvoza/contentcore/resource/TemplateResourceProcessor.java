/*
 * Rewrites resource URLs in templates stored under ResourceRoot into ${prefix("...")} expressions
 * relative to the template's site directory. process finds the site directory from the template
 * path and hands the content to dealResource. dealResource splices each URL found by
 * ResourceExtractor back into the text after dealPath converts it. dealPath resolves the URL
 * against the template's folder with rewritePath and converts it only when the result lies inside
 * the site.
 */
package com.fenvoza.contentcore.resource;

import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.template.ITemplateSourceProcessor;
import com.fenvoza.framework.template.TemplateParser;
import com.fenvoza.framework.utility.FileUtil;

import java.io.File;

public class TemplateResourceProcessor implements ITemplateSourceProcessor {
	public static final String ID = "CMSTemplateResourceProcessor";

	public TemplateResourceProcessor() {
	}

	public String getExtendItemID() {
		return ID;
	}

	public String getExtendItemName() {
		return ID;
	}

	@Override
	public void process(TemplateParser parser) {
		String fileName = FileUtil.normalizePath(parser.getFileName());
		String prefix = FileUtil.normalizePath(ResourceRoot.getValue());
		// Both paths are compared after FileUtil.normalizePath. A template outside ResourceRoot is
		// left unprocessed if it lies under the web context path, and anything else throws.
		if (!fileName.startsWith(prefix)) {
			if (fileName.startsWith(Config.getContextRealPath()))
				return;
			else
				throw new RuntimeException("Template file not in ResourceRoot!");
		}
		// Keeps everything up to and including the first slash after the root, e.g. root /data/res
		// and file /data/res/site1/template/a.html give /data/res/site1/.
		String sitePath = fileName.substring(0, fileName.indexOf("/", prefix.length() + 1) + 1);
		String content = parser.getContent();
		content = dealResource(sitePath, fileName, content);
		parser.setContent(content);
	}

	public static String dealResource(String sitePath, String fileName, String content) {
		if (content == null)
			return "";
		// Locations must come in ascending Start order without overlap, because each copy starts
		// where the previous URL ended. For content <img src="a.png"> with one URL at 10, the
		// output is the first 10 characters, the rewritten URL, then the text from index 15.
		ResourceExtractor re = new ResourceExtractor(content);
		re.extract();

		StringBuilder sb = new StringBuilder();
		int lastIndex = 0;
		for (ResourceExtractor.ResourceLocation r : re.getLocations()) {
			sb.append(content.substring(lastIndex, r.Start));
			String path = dealPath(sitePath, fileName, r.URL, content);
			sb.append(path);
			lastIndex = r.Start + r.URL.length();
		}
		sb.append(content.substring(lastIndex));
		return sb.toString();
	}

	public static String rewritePath(String path, File base) {
		// Markup, template expressions, absolute or scheme URLs, quoted values and anchors are
		// returned unchanged. A leading ${prefix} is first stripped, case-insensitively, and only
		// when text follows it.
		path = path.trim();
		if (path.startsWith("<")) {
			return path;
		}
		if (path.length() > 9 && path.substring(0, 9).equalsIgnoreCase("${prefix}")) {
			path = path.substring(9);
		}
		if (path.startsWith("${")) {
			return path;
		}
		if (path.startsWith("/") || path.indexOf(":") > 0) {
			return path;
		}
		if (path.startsWith("\"") || path.startsWith("'")) {
			return path;
		}
		if (path.startsWith("#")) {
			return path;
		}
		// Resolve leading "./" and "../" segments against the base directory
		while (true) {
			if (path.startsWith("./")) {
				path = path.substring(2);
			} else if (path.startsWith("../")) {
				// Each ../ moves base up one directory, so ../css/a.css against
				// /data/res/site1/template becomes /data/res/site1/css/a.css.
				path = path.substring(3);
				base = base.getParentFile();
			} else {
				break;
			}
		}
		String fileName = base.getAbsolutePath() + "/" + path;
		return FileUtil.normalizePath(fileName);
	}

	private static String dealPath(String sitePath, String templateFileName, String path, String content) {
		File base = new File(templateFileName.substring(0, templateFileName.lastIndexOf("/")));
		String fileName = rewritePath(path, base);
		// Any resolved path outside the site, including values rewritePath returned unchanged,
		// keeps its original text.
		if (!fileName.startsWith(sitePath)) {
			return path;
		}
		fileName = fileName.substring(sitePath.length());
		if (fileName.startsWith("/")) {
			fileName = fileName.substring(1);
		}
		// With sitePath /data/res/site1/, the file /data/res/site1/css/a.css becomes
		// ${prefix("css/a.css")}. A leading template/interactive/ is removed as well.
		if (fileName.startsWith("template/interactive/")) {
			fileName = fileName.substring("template/interactive/".length());
		}
		return "${prefix(\"" + fileName + "\")}";
	}

}
