/*
 * Describes a hook that keeps a module's own tables in step with site and catalog creation,
 * editing, deletion, moves, merges, export and import. Each changing callback gets the transaction
 * of the surrounding operation, so its writes commit or roll back together with that operation.
 * The export callbacks append to the export file shared by all users.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCSite;

import java.io.RandomAccessFile;

/**
 * 内容管理数据的挂接者，注册在CoreDataUserService中。<br>
 * 站点和栏目的创建、删除、导出、导入等操作时，处理挂接者自己的表中的数据。
 * 
 */
public interface ICoreDataUser extends IExtendItem {
	/**
	 * 站点导入时由本挂接者处理的表
	 */
	String[] getTableNames();

	/**
	 * Rows added here go into tran, so they are stored only if the site creation commits.
	 */
	void onSiteCreate(ZCSite site, Transaction tran);

	void onSiteDelete(ZCSite site, Transaction tran);

	/**
	 * 将站点的数据写入导出文件
	 */
	void onDataExport(long siteID, RandomAccessFile braf);

	/**
	 * 导入站点时处理一个表的数据
	 * 
	 * @param map
	 *            ID的新旧对应关系，键为列名，值为旧值到新值的对应
	 */
	void onDataImport(Mapx<String, Mapx<String, String>> map, String tableName, DataTable dt, Transaction tran);

	void onCatalogCreate(ZCCatalog catalog, Transaction tran);

	void onCatalogEdit(ZCCatalog catalog, Transaction tran);

	void onCatalogDelete(ZCCatalog catalog, Transaction tran);

	/**
	 * 栏目转移后调用，catalog已是转移后的数据
	 */
	void onCatalogMove(ZCCatalog catalog, String oldInnerCode, Transaction tran);

	void onCatalogMerge(ZCCatalog source, ZCCatalog target, Transaction tran);

	/**
	 * 将栏目的数据写入导出文件
	 */
	void onCatalogDataExport(long catalogID, Q wherePart, RandomAccessFile braf);

	/**
	 * 导入栏目时处理一个表的数据
	 */
	void onCatalogDataImport(Mapx<String, Mapx<String, String>> map, ZCCatalog catalog, String tableName, DataTable dt, Transaction tran);
}
