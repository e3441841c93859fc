/* Stand-in for the host platform: framework ORM (DAOUtil). */
package com.fenvoza.framework.orm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.fenvoza.framework.annotation.dao.Column;

/**
 * Column metadata of DAO classes, backup numbers, and backup rows turned back into DAOs.
 */
public class DAOUtil {
	private static final Map<Class<?>, DAOColumn[]> columns = new ConcurrentHashMap<Class<?>, DAOColumn[]>();
	/** Upper-case column name to the name as the DAO classes write it. */
	private static final Map<String, String> columnNames = new ConcurrentHashMap<String, String>();
	private static final AtomicLong lastBackupNo = new AtomicLong();

	public static DAOColumn[] getColumns(DAO<?> dao) {
		return dao.columns().clone();
	}

	/** The @Column fields of the class and its superclasses, in declaration order. */
	static DAOColumn[] columns(Class<?> c) {
		return columns.computeIfAbsent(c, k -> {
			List<DAOColumn> list = new ArrayList<DAOColumn>();
			for (Class<?> t = k; t != null && t != DAO.class; t = t.getSuperclass()) {
				List<DAOColumn> own = new ArrayList<DAOColumn>();
				for (Field f : t.getDeclaredFields()) {
					Column col = f.getAnnotation(Column.class);
					if (col != null) {
						f.setAccessible(true);
						own.add(new DAOColumn(f.getName(), col.type(), col.length(), col.mandatory(), col.pk(), f));
						columnNames.putIfAbsent(f.getName().toUpperCase(), f.getName());
					}
				}
				list.addAll(0, own);
			}
			return list.toArray(new DAOColumn[0]);
		});
	}

	/** The DAO column name that equals name but for case, or null. */
	public static String findColumnName(String name) {
		return columnNames.get(name.toUpperCase());
	}

	/** A new backup number: unique, rising, 15 digits (time in hundredths of a millisecond). */
	public static long getBackupNo() {
		long now = System.currentTimeMillis() * 100;
		return lastBackupNo.updateAndGet(last -> Math.max(last + 1, now));
	}

	/** The rows as they were backed up. */
	public static <T extends DAO<T>> DAOSet<T> getDAOSetFromBackupDAOSet(DAOSet<BackupDAO<T>> set) {
		DAOSet<T> result = new DAOSet<T>();
		for (BackupDAO<T> b : set) {
			result.add(b.dao);
		}
		return result;
	}
}
