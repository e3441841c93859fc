/*
 * Maps operation states to names, with Rollback at 0, ToExecute at 10 and Executed at 20, and
 * fills a StatusName column from each row's Status through getStatusName.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.platform.FixedCodeType;

public class OperationStatus extends FixedCodeType {
	public static final String ID = "OperationStatus";
	public static final int Rollback = 0;
	public static final int ToExecute = 10;
	public static final int Executed = 20;
	
	public OperationStatus() {
		super(ID, "@{Contentcore.CatalogStatus}", false, false);
		addFixedItem(ToExecute + "", "@{Contentcore.ToExecute}", null);
		addFixedItem(Executed + "", "@{Contentcore.Executed}", null);
		addFixedItem(Rollback + "", "@{Contentcore.Rollback}", null);
	}
	
	/**
	 * Returns fixed Chinese text instead of the localisation keys registered in the constructor,
	 * and null for any other code.
	 */
	public static String getStatusName(int status) {
		switch (status) {
			case Rollback:
				return "已撤销";
			case ToExecute:
				return "未执行";
			case Executed:
				return "已执行";
			default:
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
