/*
 * Maps catalog status integers to localisation keys, both as registered code items and for
 * decoding query results. decode adds a StatusName column when it is absent and fills it for each
 * row from the Status column through getStatusName, so the switch and the constructor must hold
 * the same four key strings to stay consistent.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.platform.FixedCodeType;

public class CatalogStatus extends FixedCodeType {
	public static final String ID = "CatalogStatus";
	/**
	 * The codes are spaced out as 0, 1, 10 and 20; the constructor turns each into its string key
	 * by concatenation, so 10 becomes "10".
	 */
	public static final int ToPublishAndUnusable = 0;
	public static final int Invisible = 1;
	public static final int ToPublishAndUsable = 10;
	public static final int Published = 20;
	
	public CatalogStatus() {
		super(ID, "@{Contentcore.CatalogStatus}", false, false);
		addFixedItem(ToPublishAndUnusable + "", "@{Contentcore.CatalogStatus.ToPublishAndUnusable}", null);
		addFixedItem(Invisible + "", "@{Contentcore.CatalogStatus.Invisible}", null);
		addFixedItem(ToPublishAndUsable + "", "@{Contentcore.CatalogStatus.ToPublishAndUsable}", null);
		addFixedItem(Published + "", "@{Contentcore.CatalogStatus.Published}", null);
	}
	
	public static String getStatusName(int status) {
		switch (status) {
			case ToPublishAndUnusable:
				return "@{Contentcore.CatalogStatus.ToPublishAndUnusable}";
			case Invisible:
				return "@{Contentcore.CatalogStatus.Invisible}";
			case ToPublishAndUsable:
				return "@{Contentcore.CatalogStatus.ToPublishAndUsable}";
			case Published:
				return "@{Contentcore.CatalogStatus.Published}";
			default:
				// Any other status gives null, which decode stores as that row's StatusName.
				return null;
		}
	}
	
	public static void decode(DataTable dt) {
		if (!dt.containsColumn("StatusName")) {
			dt.insertColumn("StatusName");
		}
		for (DataRow dr : dt) {
			String statusName = getStatusName(dr.getInt("Status"));
			dr.set("StatusName", statusName);
		}
	}
}
