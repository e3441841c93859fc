/* Stand-in for the host platform: framework ORM (SchemaCreator, creates the tables at start). */
package com.fenvoza.framework.orm;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.core.FrameworkException;
import com.fenvoza.framework.data.Q;

/**
 * Creates the missing tables of the DAO classes of com.fenvoza.schema, each with its indexes and
 * its backup table B&lt;name&gt;.
 */
public class SchemaCreator {
	private static final String PACKAGE = "com/fenvoza/schema/";

	/** Names of the tables it created. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<String> createMissingTables() {
		List<String> created = new ArrayList<String>();
		for (Class<?> c : findDAOClasses()) {
			DAO<?> dao;
			try {
				dao = (DAO<?>) c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new FrameworkException(e);
			}
			if (create(dao, c.getAnnotation(Indexes.class))) {
				created.add(dao.table());
			}
			if (create(new BackupDAO(c), null)) {
				created.add("B" + dao.table());
			}
		}
		return created;
	}

	private static boolean create(DAO<?> dao, Indexes indexes) {
		String table = dao.table();
		if (new Q("select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA='PUBLIC' and TABLE_NAME=?", table.toUpperCase()).executeInt() > 0) {
			return false;
		}
		List<String> parts = new ArrayList<String>();
		List<String> keys = new ArrayList<String>();
		for (DAOColumn c : dao.columns()) {
			parts.add(c.name + " " + sqlType(c) + (c.mandatory || c.pk ? " not null" : ""));
			if (c.pk) {
				keys.add(c.name);
			}
		}
		if (!keys.isEmpty()) {
			parts.add("primary key (" + String.join(",", keys) + ")");
		}
		String sql = "create table " + table + " (" + String.join(", ", parts) + ")";
		new Q(sql).executeNoQuery();
		if (indexes != null) {
			for (String index : indexes.value().split(";")) {
				String[] nameAndColumns = index.split(":");
				if (nameAndColumns.length == 2) {
					new Q("create index " + table + "_" + nameAndColumns[0].trim() + " on " + table + " (" + nameAndColumns[1].trim() + ")").executeNoQuery();
				}
			}
		}
		return true;
	}

	private static String sqlType(DAOColumn c) {
		switch (c.type) {
		case 1:
			return c.length > 0 ? "VARCHAR(" + c.length + ")" : "CLOB";
		case 3:
			return "DOUBLE";
		case 7:
			return "BIGINT";
		case 8:
			return "INT";
		case 12:
			return "TIMESTAMP";
		default:
			return "CLOB";
		}
	}

	/** DAO subclasses among the classes of com.fenvoza.schema, in folders or jars of the class path. */
	private static List<Class<?>> findDAOClasses() {
		ClassLoader loader = SchemaCreator.class.getClassLoader();
		TreeSet<String> names = new TreeSet<String>();
		try {
			Enumeration<URL> urls = loader.getResources(PACKAGE);
			for (URL url : Collections.list(urls)) {
				if ("jar".equals(url.getProtocol())) {
					JarURLConnection conn = (JarURLConnection) url.openConnection();
					conn.setUseCaches(false);
					try (JarFile jar = conn.getJarFile()) {
						for (JarEntry e : Collections.list(jar.entries())) {
							String n = e.getName();
							if (n.startsWith(PACKAGE) && n.endsWith(".class") && n.indexOf('/', PACKAGE.length()) < 0) {
								names.add(n.substring(PACKAGE.length(), n.length() - 6));
							}
						}
					}
				} else {
					String[] files = new File(url.toURI()).list();
					for (String n : files == null ? new String[0] : files) {
						if (n.endsWith(".class")) {
							names.add(n.substring(0, n.length() - 6));
						}
					}
				}
			}
			List<Class<?>> classes = new ArrayList<Class<?>>();
			for (String n : names) {
				Class<?> c = Class.forName(PACKAGE.replace('/', '.') + n, true, loader);
				if (DAO.class.isAssignableFrom(c) && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
					classes.add(c);
				}
			}
			return classes;
		} catch (IOException | URISyntaxException | ClassNotFoundException e) {
			throw new FrameworkException("Cannot list the schema classes: " + e.getMessage(), e);
		}
	}
}
