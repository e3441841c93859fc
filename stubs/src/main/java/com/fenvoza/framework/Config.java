/* Stand-in for the host platform: framework application settings (Config). */
package com.fenvoza.framework;

import com.fenvoza.framework.collection.Mapx;

import java.io.File;

/** Static application settings held in one map of values. */
public class Config {
	private static final Mapx<String, String> values = new Mapx<>();

	/** Sets the web root to &lt;hostDir&gt;/web/ and creates it with its WEB-INF folder. */
	public static void init(String hostDir) {
		File web = new File(hostDir, "web").getAbsoluteFile();
		new File(web, "WEB-INF").mkdirs();
		setValue("App.ContextRealPath", web.getPath().replace('\\', '/') + "/");
		setValue("System.OSName", System.getProperty("os.name"));
	}

	public static synchronized String getValue(String key) {
		return values.get(key);
	}

	public static synchronized void setValue(String key, String value) {
		values.put(key, value);
	}

	public static synchronized Mapx<String, String> getMapx() {
		Mapx<String, String> map = new Mapx<>();
		map.putAll(values);
		return map;
	}

	public static String getContextRealPath() {
		String path = getValue("App.ContextRealPath");
		return path == null || path.endsWith("/") ? path : path + "/";
	}

	public static String getWEBINFPath() {
		return getContextRealPath() + "WEB-INF/";
	}

	public static String getContextPath() {
		String path = getValue("App.ContextPath");
		return path == null ? "/" : path;
	}

	public static String getGlobalCharset() {
		return "UTF-8";
	}

	public static String getAppName() {
		String name = getValue("App.Name");
		return name == null ? "ContentCore" : name;
	}
}
