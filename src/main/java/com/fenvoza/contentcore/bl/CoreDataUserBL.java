package com.fenvoza.contentcore.bl;

import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.core.FrameworkException;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.orm.DAO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;

/**
 * 站点/栏目数据导出导入（.zdt文件）：版本头之后每块为writeUTF(表名)、writeInt(字节数)和用ObjectOutputStream写出的一个DataTable，由ZDTParser读取
 */
public class CoreDataUserBL {
	/**
	 * Appends the rows as one block of the DAO's table. An empty table writes no block, since the
	 * importers stop at an empty chunk.
	 */
	public static void writeToBraf(DataTable dt, Class<? extends DAO<?>> daoClass, RandomAccessFile braf) {
		if (dt == null || dt.getRowCount() == 0) {
			return;
		}
		// The DAO class must carry @Table, whose value names the block.
		String tableName = daoClass.getAnnotation(Table.class).value();
		try {
			// Serialized to memory first, so the byte count is known before the block is written.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(dt);
			oos.close();
			byte[] bs = bos.toByteArray();
			braf.writeUTF(tableName);
			// The length prefix lets the reader take exactly this block's bytes.
			braf.writeInt(bs.length);
			braf.write(bs);
		} catch (IOException e) {
			throw new FrameworkException("Write " + tableName + " to export file failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Queues one insert per row, the row's columns copied into a new DAO of the class; columns
	 * the DAO does not have are ignored.
	 */
	public static void importDataTable(Class<? extends DAO<?>> daoClass, DataTable dt, Transaction tran) {
		if (dt == null) {
			return;
		}
		for (DataRow dr : dt) {
			DAO<?> dao;
			try {
				// A fresh DAO per row, since each queued insert keeps its own object. The class
				// needs a no-argument constructor.
				dao = daoClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new FrameworkException(e);
			}
			dao.setValue(dr);
			// Only queued on tran. Committing is left to the caller.
			tran.insert(dao);
		}
	}
}
