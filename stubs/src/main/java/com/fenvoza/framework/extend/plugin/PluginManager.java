/* Stand-in for the host platform: framework plug-ins (PluginManager). */
package com.fenvoza.framework.extend.plugin;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.ExtendActionConfig;
import com.fenvoza.framework.extend.action.AfterAllPluginStartedAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Holds the registration files of all plug-ins: every plugins/*.plugin on the class path (folders and jars), read on
 * the first getInstance().
 */
public class PluginManager {
	private static PluginManager instance;

	private final Mapx<String, PluginConfig> configs = new Mapx<>();

	public static synchronized PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
			instance.init();
		}
		return instance;
	}

	private void init() {
		try {
			ClassLoader cl = PluginManager.class.getClassLoader();
			for (URL url : Collections.list(cl.getResources("plugins"))) {
				if ("file".equals(url.getProtocol())) {
					File[] files = new File(url.toURI()).listFiles((dir, name) -> name.endsWith(".plugin"));
					Arrays.sort(files);
					for (File f : files) {
						try (InputStream in = f.toURI().toURL().openStream()) {
							load(in);
						}
					}
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					for (JarEntry e : Collections.list(jar.entries())) {
						String name = e.getName();
						if (name.startsWith("plugins/") && name.endsWith(".plugin") && name.indexOf('/', 8) < 0) {
							try (InputStream in = jar.getInputStream(e)) {
								load(in);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads one registration file and adds it; the first file read for a plug-in ID wins. */
	public synchronized PluginConfig load(InputStream in) throws IOException {
		PluginConfig pc = new PluginConfig(in);
		configs.putIfAbsent(pc.getID(), pc);
		return configs.get(pc.getID());
	}

	public synchronized List<PluginConfig> getAllPluginConfig() {
		return new ArrayList<>(configs.values());
	}

	public synchronized PluginConfig getPluginConfig(String pluginID) {
		return configs.get(pluginID);
	}

	/**
	 * Creates and starts each plug-in's class, then runs every usable action that extends AfterAllPluginStartedAction.
	 */
	public void startAll() {
		for (PluginConfig pc : getAllPluginConfig()) {
			if (pc.getClassName() != null) {
				((AbstractPlugin) newInstance(pc.getClassName())).start();
			}
		}
		for (PluginConfig pc : getAllPluginConfig()) {
			for (ExtendActionConfig ac : pc.getExtendActions().values()) {
				if (ac.getInstance() instanceof AfterAllPluginStartedAction a && a.isUsable()) {
					a.execute();
				}
			}
		}
	}

	/** An instance of the named class, made with its no-argument constructor. */
	public static Object newInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + className, e);
		}
	}
}
