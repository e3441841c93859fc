/*
 * Defines the operations on one content item. Callers load it from rows already read or by ID,
 * read the main and extended fields and the stored properties, and then change its state: publish,
 * offline, archive, delete, back up, copy, move, pin. Changes go into the transaction given to
 * setTransaction, so that transaction needs to be set before any changing call.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;

import java.util.Date;

/**
 * 一个内容，包装ZCContent中的行及内容模型扩展表中的行。<br>
 * 由IContentType.newContent()创建，以loadWithDAO()或loadWithID()装载。修改数据的操作加入setTransaction()设置的事务，由调用者提交。
 * 
 */
public interface IContent {
	/**
	 * 以已读出的数据装载
	 * 
	 * @param extendDAO
	 *            扩展表数据，可为null
	 */
	void loadWithDAO(ZCContent dao, DAO<?> extendDAO);

	/**
	 * 按ID读出并装载
	 */
	void loadWithID(long id);

	/**
	 * 设置操作所用的事务
	 */
	void setTransaction(Transaction trans);

	/**
	 * The wrapped main-table row; ContentLogBL and PublishBL read site, catalog, ID, status and
	 * template settings from it.
	 */
	ZCContent getContentDAO();

	long getID();

	long getSiteID();

	long getCatalogID();

	String getContentTypeID();

	String getTitle();

	/**
	 * 状态，见ContentStatus（30为已发布）
	 */
	long getStatus();

	Date getPublishDate();

	/**
	 * 引导图
	 */
	String getLogoFile();

	/**
	 * 加入全文检索的文本
	 */
	String getIndexingText();

	/**
	 * 是否是引用或镜像其他内容的复制（CopyType大于1）
	 */
	boolean isMapping();

	/**
	 * 是否是标题链接（LinkFlag为Y）
	 */
	boolean isLink();

	/**
	 * 是否是指向站外地址的标题链接（RedirectURL不是站内地址）
	 */
	boolean isExternalLink();

	/**
	 * 引用或镜像的源内容（CopyID所指的内容）
	 */
	IContent getSourceContent();

	/**
	 * 字段值（主表和扩展表的所有列）
	 */
	Object getField(String name);

	Mapx<String, Object> getFields();

	/**
	 * 内容属性（ConfigProps）
	 */
	Mapx<String, String> getProperties();

	/**
	 * 临时附加的对象，不保存
	 */
	Object getProp(String key);

	/**
	 * Stores a value that getProp returns under the same key.
	 */
	void setProp(String key, Object value);

	void publish();

	void offLine();

	void archive();

	void delete();

	/**
	 * 备份内容
	 */
	void backup(String operator, String memo);

	/**
	 * 复制到目标栏目
	 * 
	 * @param copyType
	 *            1-复制，2-引用，3-镜像
	 */
	void copy(ZCCatalog targetCatalog, int copyType);

	/**
	 * 转移到目标栏目
	 */
	void move(ZCCatalog targetCatalog);

	/**
	 * 置顶
	 * 
	 * @param topDate
	 *            置顶截止时间，为null时一直置顶
	 */
	void setTop(Date topDate);

	/**
	 * Undoes setTop.
	 */
	void cancelTop();
}
