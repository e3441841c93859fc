package com.fenvoza.contentcore;

import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;

import java.util.List;

/**
 * 内容模型（文章、图片等），注册在ContentTypeService中
 * 
 */
public interface IContentType extends IExtendItem {
	/**
	 * 是否有扩展表
	 */
	boolean hasExtendTable();

	/**
	 * 新建一个扩展表的DAO实例，没有扩展表时返回null
	 */
	DAO<?> createExtendDAOInstance();

	/**
	 * 新建一个本模型的空内容
	 */
	IContent newContent();

	/**
	 * 装载指定ID的内容
	 */
	IContent loadContent(long contentID);

	/**
	 * 以已读出的数据装载内容
	 * 
	 * @param extendDAO
	 *            扩展表数据，可为null
	 */
	IContent loadContent(ZCContent dao, DAO<?> extendDAO);

	/**
	 * 符合条件的本模型内容数
	 */
	int getCount(Q wherePart);

	/**
	 * 分页装载符合条件的内容
	 */
	List<IContent> loadContents(int pageSize, int pageIndex, Q wherePart);

	/**
	 * 已删除（只在备份表中）的内容
	 */
	DataTable loadDeleteContents(int pageSize, int pageIndex, Q condition);

	/**
	 * 清空栏目下的内容
	 */
	void clean(long catalogID, Transaction trans);

	/**
	 * 将catalog下的内容合并到targetCatalog
	 */
	void merge(ZCCatalog catalog, ZCCatalog targetCatalog, Transaction trans);

	/**
	 * 归档到期的内容
	 */
	void archives();

	/**
	 * 下线到期的内容
	 */
	void offLine();

	/**
	 * 设置执行clean等长时间操作的任务，用以报告进度
	 */
	void setLongTimeTask(LongTimeTask ltt);

	/**
	 * 同一栏目下是否可以混合其他模型的内容
	 */
	boolean canMix();

	/**
	 * 栏目编辑页的标签页
	 */
	List<ChildTab> getConfigURLList();

	/**
	 * 内容编辑器地址
	 */
	String getEditorURL();

	/**
	 * 快速编辑地址
	 */
	String getQuickEditURL();

	/**
	 * 详细页预览地址
	 */
	String getDetailPreviewURL();

	/**
	 * 详细页动态访问地址
	 */
	String getDetailInteractiveURL();

	/**
	 * 详细页模板类型ID，没有详细页时为null
	 */
	String getDetailTemplateTypeID();

	/**
	 * 列表页模板类型ID，没有列表页时为null
	 */
	String getListTemplateTypeID();

	/**
	 * 是否必须设置详细页模板
	 */
	boolean isDetailTemplateMandatory();

	/**
	 * 栏目树中的图标
	 */
	String getCatalogIcon();
}
