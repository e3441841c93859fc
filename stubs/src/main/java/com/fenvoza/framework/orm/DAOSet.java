/* Stand-in for the host platform: framework ORM (DAOSet). */
package com.fenvoza.framework.orm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.fenvoza.framework.data.DataColumn;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Transaction;

/**
 * Ordered list of DAOs of one type; insert() and update() write them all in one transaction.
 */
public class DAOSet<T extends DAO<T>> implements Iterable<T> {
	private final List<T> list = new ArrayList<T>();

	public DAOSet() {
	}

	public T get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public boolean add(T dao) {
		return list.add(dao);
	}

	public boolean addAll(Iterable<? extends T> daos) {
		for (T dao : daos) {
			list.add(dao);
		}
		return true;
	}

	public void clear() {
		list.clear();
	}

	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}

	public boolean insert() {
		Transaction tran = new Transaction();
		tran.insert(this);
		return tran.commit();
	}

	public boolean update() {
		Transaction tran = new Transaction();
		tran.update(this);
		return tran.commit();
	}

	/** A copy of every DAO in a new set. */
	@Override
	@SuppressWarnings("unchecked")
	public DAOSet<T> clone() {
		DAOSet<T> set = new DAOSet<T>();
		for (T dao : list) {
			set.add((T) dao.clone());
		}
		return set;
	}

	/** One row per DAO, one column per DAO column (no columns when the set is empty). */
	public DataTable toDataTable() {
		DataTable dt = new DataTable();
		if (list.isEmpty()) {
			return dt;
		}
		DAOColumn[] cols = list.get(0).columns();
		for (DAOColumn c : cols) {
			dt.insertColumn(new DataColumn(c.name, c.type));
		}
		for (T dao : list) {
			Object[] values = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				values[i] = dao.get(cols[i]);
			}
			dt.insertRow(values);
		}
		return dt;
	}
}
