/* Stand-in for the host platform: framework class scanner (BuiltResourceScanner). */
package com.fenvoza.framework.core.scanner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import com.fenvoza.framework.thirdparty.asm.tree.ClassNode;

/**
 * Walks the compiled classes and resources of the application: the folder path/classes (a
 * deployed WEB-INF) and the class folders on the class path, where the stand-in's classes are.
 */
public class BuiltResourceScanner {
	private final IBuiltResourceVisitor visitor;
	private final String path;

	public BuiltResourceScanner(IBuiltResourceVisitor visitor, String path) {
		this.visitor = visitor;
		this.path = path;
	}

	/** Visits every resource once; the flag is not used by the stand-in. */
	public void scan(int flag) {
		try {
			Set<File> roots = new LinkedHashSet<>();
			if (path != null && new File(path, "classes").isDirectory()) {
				roots.add(new File(path, "classes").getCanonicalFile());
			}
			Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources("");
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					roots.add(new File(url.toURI()).getCanonicalFile());
				}
			}
			for (File root : roots) {
				scanDir(root, root, "");
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	private void scanDir(File root, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				scanDir(root, f, name + "/");
				continue;
			}
			BuiltResource br = new BuiltResource(name, f);
			if (!visitor.match(br)) {
				continue;
			}
			if (!name.endsWith(".class")) {
				visitor.visitResource(br);
				continue;
			}
			ClassNode cn = new ClassNode(Files.readAllBytes(f.toPath()));
			int i = f.getName().lastIndexOf('$');
			File outer = i > 0 ? new File(dir, f.getName().substring(0, i) + ".class") : null;
			if (outer != null && outer.isFile()) {
				visitor.visitInnerClass(br, new ClassNode(Files.readAllBytes(outer.toPath())), cn);
			} else {
				visitor.visitClass(br, cn);
			}
		}
	}
}
