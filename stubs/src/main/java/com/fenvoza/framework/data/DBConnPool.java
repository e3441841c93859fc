/* Stand-in for the host platform: framework data layer (DBConnPool, the H2 connection pool). */
package com.fenvoza.framework.data;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;

import com.fenvoza.framework.core.FrameworkException;

/**
 * Pool of connections to the embedded H2 database (MySQL mode) in the data folder.
 */
public class DBConnPool {
	private static JdbcConnectionPool pool;

	/** Opens dataDir/db/contentcore; column names such as Value and Key stay plain identifiers. */
	public static synchronized void open(String dataDir) {
		close();
		pool = JdbcConnectionPool.create("jdbc:h2:file:" + new File(dataDir).getAbsolutePath() + "/db/contentcore;MODE=MySQL;NON_KEYWORDS=VALUE,KEY,YEAR,MONTH,DAY,USER", "sa", "");
	}

	/** A pooled connection in auto-commit mode; the caller closes it. */
	public static Connection getConnection() {
		if (pool == null) {
			throw new FrameworkException("The database is not open");
		}
		try {
			return pool.getConnection();
		} catch (SQLException e) {
			throw new FrameworkException("No database connection: " + e.getMessage(), e);
		}
	}

	public static synchronized void close() {
		if (pool != null) {
			pool.dispose();
			pool = null;
		}
	}
}
