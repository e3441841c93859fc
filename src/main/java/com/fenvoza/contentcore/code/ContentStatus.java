/*
 * Defines the content lifecycle states as integers spaced by ten, from draft at 0 to missing at
 * 80, and registers them with localisation labels. It also decodes a result table's Status column
 * into a StatusName column. decode creates the column if it is absent and fills each row through
 * getStatusName, whose keys mirror the constructor's labels.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.platform.FixedCodeType;

/**
 * 内容状态
 */
public class ContentStatus extends FixedCodeType {
	public static final String ID = "ContentStatus";
	public static final int DRAFT = 0;
	public static final int WORKFLOW = 10;
	public static final int TOPUBLISH = 20;
	public static final int PUBLISHED = 30;
	public static final int OFFLINE = 40;
	public static final int ARCHIVE = 50;
	public static final int EDITING = 60;
	/**
	 * Temporary sits before MISS here and in the constructor; getStatusName lists it last, which
	 * does not affect how a switch selects its case.
	 */
	public static final int Temporary = 70;// 临时数据
	public static final int MISS = 80;
	
	public ContentStatus() {
		super(ID, "@{Contentcore.DocumentState}", false, false);
		addFixedItem(DRAFT + "", "@{Contentcore.FirstDraft}", null);
		addFixedItem(WORKFLOW + "", "@{Contentcore.Circulation}", null);
		addFixedItem(TOPUBLISH + "", "@{Contentcore.WaitToPublish}", null);
		addFixedItem(PUBLISHED + "", "@{Contentcore.Published}", null);
		addFixedItem(OFFLINE + "", "@{Contentcore.TakenOffline}", null);
		addFixedItem(ARCHIVE + "", "@{Contentcore.Archived}", null);
		addFixedItem(EDITING + "", "@{Contentcore.EditAgain}", null);
		addFixedItem(Temporary + "", "@{Contentcore.Temporary}", null);
		addFixedItem(MISS + "", "@{Contentcore.Miss}", null);
	}
	
	public static String getStatusName(int status) {
		switch (status) {
			case DRAFT:
				return "@{Contentcore.FirstDraft}";
			case WORKFLOW:
				return "@{Contentcore.Circulation}";
			case TOPUBLISH:
				return "@{Contentcore.WaitToPublish}";
			case PUBLISHED:
				return "@{Contentcore.Published}";
			case OFFLINE:
				return "@{Contentcore.TakenOffline}";
			case ARCHIVE:
				return "@{Contentcore.Archived}";
			case EDITING:
				return "@{Contentcore.EditAgain}";
			case MISS:
				return "@{Contentcore.Miss}";
            case Temporary:
                return "@{Contentcore.Temporary}";
			default:
				// Codes between the defined steps, such as 15, give null and leave StatusName null
				// for that row.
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
