/* Stand-in for the host platform: the console host that opens the data folder and starts the platform. */
package com.fenvoza.host;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.data.DBConnPool;
import com.fenvoza.framework.orm.SchemaCreator;
import com.fenvoza.platform.PlatformData;

import java.io.File;

/**
 * Console host: opens the data folder (setting host.dir), creates the missing tables and seeds the platform's data.
 */
public class ConsoleHost {

	/**
	 * Opens the data folder: web root, database, every missing table and backup table, the platform's first data.
	 */
	public static void open(String hostDir) {
		String dir = new File(hostDir).getAbsolutePath();
		Config.init(dir);
		DBConnPool.open(dir);
		SchemaCreator.createMissingTables();
		PlatformData.init();
	}

	public static String getHostDir() {
		return System.getProperty("host.dir", "target/host");
	}
}
