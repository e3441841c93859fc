/*
 * Describes one kind of page widget: whether it is shown, its privilege item, how its widgets load
 * for a catalog and site, and the UI addresses and methods that add, edit, preview, delete and
 * publish them.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.extend.IExtendItem;

import java.util.List;

/**
 * 页面碎片类型，注册在PageWidgetService中
 * 
 */
public interface IPageWidgetType extends IExtendItem {
	boolean isVisible();

	AbstractWidgetPrivItem getPrivItem();

	/**
	 * @param isPublished
	 *            为true时只返回已发布的碎片
	 */
	List<IPageWidget> loadWidgets(long catalogID, long siteID, boolean isPublished);

	String getIcon();

	String getAddURL();

	String getEditURL();

	String getDetailEditURL();

	String getPreviewURL();

	/**
	 * 删除碎片的UI方法（“别名.方法名”），要删除的ID在请求的IDs中
	 */
	String getDeleteMethod();

	/**
	 * 发布碎片的UI方法（“别名.方法名”），要发布的ID在请求的IDs中
	 */
	String getPublishMethod();
}
