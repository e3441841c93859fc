/*
 * Lists the four ways content can be copied, keyed by the integers 1 to 4, and turns a result
 * table's CopyType column into localisation keys. decode adds CopyTypeName when it is missing,
 * then writes getCopyTypeName of each row's CopyType into it.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.platform.FixedCodeType;

/**
 * 内容复制方法
 */
public class ContentCopyType extends FixedCodeType {
	public static final String ID = "Content.CopyType";
	public static final int Independency = 1;
	public static final int Mapping = 2;
	public static final int Link = 3;
	public static final int TitleNews = 4;
	
	public ContentCopyType() {
		super(ID, "@{Contentcore.CopyType}", false, false);
		addFixedItem(Independency + "", "@{ContentCore.CopyType.Independency}", null);
		addFixedItem(Mapping + "", "@{ContentCore.CopyType.Mapping}", null);
		addFixedItem(Link + "", "@{ContentCore.CopyType.Link}", null);
		addFixedItem(TitleNews + "", "@{ContentCore.CopyType.TitleNews}", null);
	}
	
	public static String getCopyTypeName(int copyType) {
		switch (copyType) {
			case Independency:
				return "@{ContentCore.CopyType.Independency}";
			case Mapping:
				return "@{ContentCore.CopyType.Mapping}";
			case Link:
				return "@{ContentCore.CopyType.Link}";
			case TitleNews:
				return "@{ContentCore.CopyType.TitleNews}";
			default:
				// Values outside 1 to 4 give null, which decode stores as the row's CopyTypeName.
				return null;
		}
	}
	
	/**
	 * Rows are changed in place, and each row needs a CopyType value readable as an int.
	 */
	public static void decode(DataTable dt) {
		if (!dt.containsColumn("CopyTypeName")) {
			dt.insertColumn("CopyTypeName");
		}
		for (DataRow dr : dt) {
			String copyTypeName = getCopyTypeName(dr.getInt("CopyType"));
			dr.set("CopyTypeName", copyTypeName);
		}
	}
}
