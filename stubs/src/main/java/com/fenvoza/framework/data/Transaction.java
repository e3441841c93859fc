/* Stand-in for the host platform: framework data layer (Transaction). */
package com.fenvoza.framework.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.Executor;
import com.fenvoza.framework.core.FrameworkException;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.LogUtil;

/**
 * Unit of work: DAO and DAOSet operations (1 insert, 2 update, 3 delete, 4 backup, 5 delete with backup)
 * and statements are queued, then commit() runs them in one JDBC transaction and, when it
 * succeeded, the executors. Each commit empties the queue.
 */
public class Transaction {
	private static final int DELETE_AND_BACKUP = 5;
	private static final int BACKUP = 4;
	private static final String[] NAMES = { "statement", "insert", "update", "delete", "backup", "delete and backup" };

	private final List<Object[]> operations = new ArrayList<Object[]>();
	private final List<Executor> executors = new ArrayList<Executor>();
	private String backupMemo;
	private String exceptionMessage;

	public void add(DAO<?> dao, int operationType) {
		operations.add(new Object[] { operationType, dao });
	}

	public void add(DAOSet<?> daoSet, int operationType) {
		operations.add(new Object[] { operationType, daoSet });
	}

	public void add(Q q) {
		operations.add(new Object[] { 0, q });
	}

	public void insert(DAO<?> dao) {
		add(dao, 1);
	}

	public void insert(DAOSet<?> daoSet) {
		add(daoSet, 1);
	}

	public void update(DAO<?> dao) {
		add(dao, 2);
	}

	public void update(DAOSet<?> daoSet) {
		add(daoSet, 2);
	}

	public void delete(DAO<?> dao) {
		add(dao, 3);
	}

	public void delete(DAOSet<?> daoSet) {
		add(daoSet, 3);
	}

	public void deleteAndBackup(DAO<?> dao) {
		add(dao, DELETE_AND_BACKUP);
	}

	public void deleteAndBackup(DAOSet<?> daoSet) {
		add(daoSet, DELETE_AND_BACKUP);
	}

	public void backup(DAO<?> dao) {
		add(dao, BACKUP);
	}

	/** Memo written into the backup rows of this transaction. */
	public void setBackupMemo(String backupMemo) {
		this.backupMemo = backupMemo;
	}

	/** Run after a successful commit. */
	public void addExecutor(Executor executor) {
		executors.add(executor);
	}

	/** True when no operation waits for a commit. */
	public boolean isEmpty() {
		return operations.isEmpty();
	}

	public void clear() {
		operations.clear();
		executors.clear();
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	/** Runs the queue in one transaction; false (and getExceptionMessage()) when it was rolled back. */
	public boolean commit() {
		List<Object[]> todo = new ArrayList<Object[]>(operations);
		List<Executor> after = new ArrayList<Executor>(executors);
		clear();
		exceptionMessage = null;
		Connection outer = Q.bound.get();
		Connection conn = null;
		try {
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			Q.bound.set(conn);
			String operator = User.getUserName();
			for (Object[] op : todo) {
				int type = (Integer) op[0];
				if (op[1] instanceof Q) {
					((Q) op[1]).executeNoQuery();
				} else if (op[1] instanceof DAO) {
					run((DAO<?>) op[1], type, operator);
				} else {
					for (DAO<?> dao : (DAOSet<?>) op[1]) {
						run(dao, type, operator);
					}
				}
			}
			conn.commit();
		} catch (RuntimeException | SQLException e) {
			exceptionMessage = e.getMessage();
			LogUtil.warn("Transaction rolled back: " + exceptionMessage);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e2) {
					// the connection is closed below
				}
			}
			return false;
		} finally {
			Q.bound.set(outer);
			if (conn != null) {
				try {
					conn.setAutoCommit(true);
					conn.close();
				} catch (SQLException e) {
					// already unusable
				}
			}
		}
		for (Executor executor : after) {
			executor.execute();
		}
		return true;
	}

	private void run(DAO<?> dao, int type, String operator) {
		Q.lastError.remove();
		boolean ok;
		if (type == 1) {
			ok = dao.insert();
		} else if (type == 2) {
			ok = dao.update();
		} else if (type == 3) {
			ok = dao.delete();
		} else if (type == DELETE_AND_BACKUP) {
			ok = dao.backup(operator, backupMemo) && dao.delete();
		} else if (type == BACKUP) {
			ok = dao.backup(operator, backupMemo);
		} else {
			throw new FrameworkException("Unknown operation type " + type);
		}
		if (!ok) {
			String error = Q.lastError.get();
			throw new FrameworkException(NAMES[type] + " on " + dao.table() + " failed" + (error == null ? "" : ": " + error));
		}
	}
}
