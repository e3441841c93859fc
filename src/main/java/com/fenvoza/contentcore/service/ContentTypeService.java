package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.IContentType;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.utility.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentTypeService extends AbstractExtendService<IContentType> {

	/**
	 * Private, so callers go through the static lookup methods, which also consult ContentTypeLoad
	 * extensions.
	 */
	private static ContentTypeService getInstance() {
		return findInstance(ContentTypeService.class);
	}

	/**
	 * Get instance of {@link IContentType} by {@code contentTypeID}. First looks up the {@link IContentType}s registered in
	 * {@link ContentTypeService}, then the {@link IContentType}s returned by the ContentTypeLoad extension actions.
	 * 
	 * @param contentTypeID
	 *            ID of {@link IContentType}
	 * @return Instance of {@link IContentType} with the ID {@code contentTypeID}, or {@code null} if there is none
	 */
	public static IContentType getContentType(String contentTypeID) {
		// Site ID 0 is what gets passed to the ContentTypeLoad extension actions.
		return getContentType(contentTypeID, 0);
	}

	/**
	 * Whether {@link IContentType} list contains the {@code contentTypeID} {@link IContentType}
	 * 
	 * @param contentTypeID
	 *            ID of {@link IContentType}
	 * @return true if exists, false for otherwise.
	 */
	public static boolean isRegistedContentType(String contentTypeID) {
		// Checks only registered types, not those supplied by ContentTypeLoad extensions.
		if (getInstance().get(contentTypeID) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Get instance of {@link IContentType} by {@code contentTypeID}. First looks up the {@link IContentType}s registered in
	 * {@link ContentTypeService}, then the {@link IContentType}s returned by the ContentTypeLoad extension actions.
	 * 
	 * @param contentTypeID
	 *            ID of {@link IContentType}
	 * @param siteID
	 *            SiteID passed to the extension actions
	 * @return Instance of {@link IContentType} with the ID {@code contentTypeID}, or {@code null} if there is none
	 */
	public static IContentType getContentType(String contentTypeID, long siteID) {
		IContentType ct = getInstance().get(contentTypeID);
		if (ct == null) {
			// Each extension result must be a Mapx keyed by content type ID; any other type fails
			// the cast below.
			Object[] objs = ExtendManager.invoke("com.fenvoza.contentcore.ContentTypeLoad", new Object[] { siteID });
			if (ObjectUtil.notEmpty(objs)) {
				for (Object obj : objs) {
					if (obj == null) {
						continue;
					}
					@SuppressWarnings("unchecked")
					Mapx<String, IContentType> map = (Mapx<String, IContentType>) obj;
					// The first extension map holding the ID wins; later maps are not consulted.
					if (map.containsKey(contentTypeID)) {
						return map.get(contentTypeID);
					}
				}
			}
		}
		return ct;
	}

	/**
	 * Get all content types.
	 * 
	 * @return List of content types.
	 */
	public static List<IContentType> getAllContentType() {
		return getAllContentType(0);
	}

	/**
	 * Get all content types, including those returned by the ContentTypeLoad extension actions.
	 * 
	 * @param siteID
	 *            SiteID passed to the extension actions
	 * @return List of content types.
	 */
	public static List<IContentType> getAllContentType(long siteID) {
		// Copied into a new list so that adding extension types does not touch the service's own
		// list.
		List<IContentType> list = getInstance().getAll();
		List<IContentType> rtlist = new ArrayList<IContentType>();
		rtlist.addAll(list);

		Object[] objs = ExtendManager.invoke("com.fenvoza.contentcore.ContentTypeLoad", new Object[] { siteID });
		if (ObjectUtil.notEmpty(objs)) {
			for (Object obj : objs) {
				if (obj == null) {
					continue;
				}
				@SuppressWarnings("unchecked")
				Mapx<String, IContentType> map = (Mapx<String, IContentType>) obj;
				// Duplicate IDs are not removed; a type present in several sources appears several
				// times.
				rtlist.addAll(map.values());
			}
		} else {
			return rtlist;
		}

		return rtlist;
	}

	/**
	 * Adds a column "{columnName}Name" holding the type name for the type ID in {@code columnName}.
	 * 
	 * @param dt
	 *            {@link DataTable}
	 * @param columnName
	 *            Column names of IDs
	 */
	public static void decode(DataTable dt, String columnName) {
		if (!dt.containsColumn(columnName)) {
			return;
		}
		// Rows whose type is unknown keep an empty name column.
		dt.insertColumn(columnName + "Name");
		for (DataRow dr : dt) {
			IContentType ct = getContentType(dr.getString(columnName));
			if (ObjectUtil.empty(ct)) {
				continue;
			}
			// Uses the localized name when Lang returns a non-empty value, else the raw item name.
			dr.set(columnName + "Name", ObjectUtil.empty(Lang.get(ct.getExtendItemName())) ? ct.getExtendItemName() : Lang.get(ct.getExtendItemName()));
		}
	}

}
