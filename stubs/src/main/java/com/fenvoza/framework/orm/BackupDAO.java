/* Stand-in for the host platform: framework ORM (BackupDAO). */
package com.fenvoza.framework.orm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.core.FrameworkException;

/**
 * Row of the backup table B&lt;table&gt; of a DAO class: the DAO's columns (none of them a key or
 * mandatory) plus BackupNo (the key), BackupOperator, BackupTime and BackupMemo.
 */
public class BackupDAO<T extends DAO<T>> extends DAO<BackupDAO<T>> {
	private static final Map<Class<?>, DAOColumn[]> backupColumns = new ConcurrentHashMap<Class<?>, DAOColumn[]>();

	private final Class<T> daoClass;
	/** The backed-up row; it holds the DAO's columns. */
	T dao;

	@Column(type = 1, length = 15, mandatory = true, pk = true)
	protected String BackupNo;

	@Column(type = 1, length = 200)
	protected String BackupOperator;

	@Column(type = 12)
	protected Date BackupTime;

	@Column(type = 1, length = 50)
	protected String BackupMemo;

	public BackupDAO(Class<T> daoClass) {
		this.daoClass = daoClass;
		try {
			dao = daoClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new FrameworkException(e);
		}
	}

	@Override
	DAOColumn[] columns() {
		return backupColumns.computeIfAbsent(daoClass, k -> {
			List<DAOColumn> list = new ArrayList<DAOColumn>();
			for (DAOColumn c : DAOUtil.columns(k)) {
				list.add(new DAOColumn(c.name, c.type, c.length, false, false, c.field));
			}
			list.addAll(List.of(DAOUtil.columns(BackupDAO.class)));
			return list.toArray(new DAOColumn[0]);
		});
	}

	@Override
	Object owner(DAOColumn c) {
		return c.field.getDeclaringClass() == BackupDAO.class ? this : dao;
	}

	@Override
	BackupDAO<T> newInstance() {
		return new BackupDAO<T>(daoClass);
	}

	@Override
	public String table() {
		return "B" + dao.table();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		BackupDAO<T> copy = (BackupDAO<T>) super.clone();
		copy.dao = (T) dao.clone();
		return copy;
	}
}
