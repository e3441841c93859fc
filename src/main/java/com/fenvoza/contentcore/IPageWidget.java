/*
 * Read-only view of one page widget, as returned by IPageWidgetType.loadWidgets.
 */
package com.fenvoza.contentcore;

import java.util.Date;

/**
 * 一个页面碎片
 * 
 */
public interface IPageWidget {
	long getID();

	long getCatalogID();

	String getAlias();

	String getName();

	String getStatusName();

	Date getAddTime();
}
