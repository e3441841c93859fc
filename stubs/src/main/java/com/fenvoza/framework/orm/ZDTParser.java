/* Stand-in for the host platform: framework ORM (ZDTParser, reader of the .zdt export files). */
package com.fenvoza.framework.orm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import com.fenvoza.framework.core.FrameworkException;
import com.fenvoza.framework.data.DataTable;

/**
 * Reads a .zdt file. Layout, big-endian as RandomAccessFile writes it: an int length and the version
 * text, then blocks to the end of the file, each writeUTF(table name), an int n and n bytes holding
 * one DataTable written with ObjectOutputStream.writeObject. A table may have several blocks.
 */
public class ZDTParser {
	/** A table of the file and the file positions of its blocks. */
	public static class ZDTTableInfo {
		public String Name;
		public List<Object> Positions = new ArrayList<Object>();
	}

	private final String fileName;
	private final List<ZDTTableInfo> tables = new ArrayList<ZDTTableInfo>();

	public ZDTParser(String fileName) {
		this.fileName = fileName;
	}

	/** Lists the tables and their blocks. */
	public void parse() {
		tables.clear();
		try (RandomAccessFile f = new RandomAccessFile(fileName, "r")) {
			f.seek(4L + f.readInt());
			while (f.getFilePointer() < f.length()) {
				String name = f.readUTF();
				long pos = f.getFilePointer();
				f.seek(pos + 4 + f.readInt());
				ZDTTableInfo info = null;
				for (ZDTTableInfo ti : tables) {
					if (ti.Name.equals(name)) {
						info = ti;
					}
				}
				if (info == null) {
					info = new ZDTTableInfo();
					info.Name = name;
					tables.add(info);
				}
				info.Positions.add(pos);
			}
		} catch (IOException e) {
			throw new FrameworkException("Cannot read " + fileName + ": " + e.getMessage(), e);
		}
	}

	public List<ZDTTableInfo> getTables() {
		return tables;
	}

	/** Rows start (inclusive) to end (exclusive) of the table, counted over its blocks in order. */
	public DataTable getDataTable(ZDTTableInfo table, int start, int end) {
		DataTable result = null;
		int first = 0;
		try (RandomAccessFile f = new RandomAccessFile(fileName, "r")) {
			for (Object pos : table.Positions) {
				if (first >= end) {
					break;
				}
				f.seek((Long) pos);
				byte[] bytes = new byte[f.readInt()];
				f.readFully(bytes);
				DataTable dt;
				try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
					dt = (DataTable) in.readObject();
				}
				int count = dt.getRowCount();
				for (int i = count - 1; i >= 0; i--) {
					if (first + i < start || first + i >= end) {
						dt.deleteRow(i);
					}
				}
				first += count;
				if (result == null) {
					result = dt;
				} else {
					result.union(dt);
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new FrameworkException("Cannot read " + fileName + ": " + e.getMessage(), e);
		}
		return result == null ? new DataTable() : result;
	}
}
