/* Stand-in for the host platform: template engine (TemplateManager). */
package com.fenvoza.staticize.template;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.collection.Treex;
import com.fenvoza.framework.template.ITemplateSourceProcessor;
import com.fenvoza.framework.template.TemplateFragment;
import com.fenvoza.framework.template.exception.TemplateCompileException;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.staticize.StaticizeContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds templates: reads the file, runs the source processors, parses and checks it, and keeps the
 * result until the file's time changes. Each find gives a new instance to run.
 */
public class TemplateManager {
	private record Compiled(long lastModified, TemplateConfig config, Treex<TemplateFragment> tree) {
	}

	private final StaticizeContext context;
	private final Map<String, Compiled> cache = new ConcurrentHashMap<>();

	public TemplateManager(StaticizeContext context) {
		this.context = context;
	}

	public TemplateInstance find(String fileName) throws TemplateCompileException, FileNotFoundException {
		fileName = FileUtil.normalizePath(fileName);
		File f = new File(fileName);
		if (!f.isFile()) {
			throw new FileNotFoundException(fileName);
		}
		Compiled c = cache.get(fileName);
		if (c == null || c.lastModified() != f.lastModified()) {
			long time = f.lastModified();
			CMSTemplateParser parser = new CMSTemplateParser(context);
			parser.setFileName(fileName);
			parser.setContent(FileUtil.readText(f));
			for (ITemplateSourceProcessor processor : context.getSourceProcessors()) {
				processor.process(parser);
			}
			parser.parse();
			parser.check();
			TemplateConfig config = parser.getConfig() != null ? parser.getConfig() : new TemplateConfig(new Mapx<>());
			config.setLastModified(time);
			c = new Compiled(time, config, parser.getTree());
			cache.put(fileName, c);
		}
		return new TemplateInstance(context, c.config(), c.tree());
	}
}
