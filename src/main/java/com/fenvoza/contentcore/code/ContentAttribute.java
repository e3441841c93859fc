/*
 * Describes content flags such as image, video and hot, each carrying a power-of-two bit in its
 * memo, and expands a stored bit mask into a table of the flags the mask contains. toDataTable
 * walks the cached codes for this type, keeps those whose memo bit is set in the mask, and takes
 * the name and icon from the matching fixed item.
 */
package com.fenvoza.contentcore.code;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.platform.FixedCodeType;
import com.fenvoza.platform.util.CodeCache;
import com.fenvoza.schema.ZDCode;

/**
 * 内容属性
 */
public class ContentAttribute extends FixedCodeType {
	public static final String ID = "ContentAttribute";
	public static final String IMAGE = "Image";
	public static final String VIDEO = "Video";
	public static final String ATTACH = "Attach";
	public static final String HOT = "Hot";
	public static final String RECOMMEND = "Recommend";
	
	public ContentAttribute() {
		super(ID, "@{Content.Attribute}", true, false);
		// The fourth argument is the memo bit (1, 2, 4, 8 or 16), so each flag owns one bit of the
		// mask.
		addFixedItem(IMAGE, "@{Content.Attribute.Image}", "icons/extra/bullet_picture.gif", "1");
		addFixedItem(VIDEO, "@{Content.Attribute.Video}", "icons/extra/bullet_video.gif", "2");
		addFixedItem(ATTACH, "@{Content.Attribute.Attach}", "icons/extra/bullet_attach.gif", "4");
		addFixedItem(HOT, "@{Content.Attribute.Hot}", "icons/extra/bullet_hot.gif", "8");
		addFixedItem(RECOMMEND, "@{Content.Attribute.Recommend}", "icons/extra/bullet_good.gif", "16");
	}
	
	public static DataTable toDataTable(String attributes) {
		DataTable dt = new DataTable();
		dt.insertColumn("Code");
		dt.insertColumn("Name");
		dt.insertColumn("Icon");
		if (ObjectUtil.empty(attributes)) {
			return dt;
		}
		// Empty input has already returned the empty three-column table; a non-numeric mask throws
		// NumberFormatException here.
		int flag = Integer.parseInt(attributes);
		ContentAttribute attribute = new ContentAttribute();
		Mapx<String, ZDCode> map = CodeCache.getMapx(ID);
		nextCode: for (ZDCode code : map.values()) {
			// Only memos with at most one 1 bit pass; 6 (binary 110) is logged and skipped, while
			// 0 passes here but is dropped by the next test because 0 & flag is 0.
			String memo = code.getMemo();
			// memo必须是2的N次方
			if (!NumberUtil.isInt(code.getMemo())
					|| (Integer.toBinaryString(Integer.parseInt(memo)).indexOf("1") != Integer.toBinaryString(Integer.parseInt(memo)).lastIndexOf("1"))) {
				LogUtil.error("ContentAttribute's code memo can't be empty,it should be N power of 2!");
				continue;
			}
			// With mask 5 (binary 101), memos 1 and 4 match, giving Image and Attach rows in the
			// cache map's iteration order.
			if (code.getMemo() == null || (Integer.parseInt(code.getMemo()) & flag) <= 0) {
				continue;
			}
			for (FixedCodeType.FixedCodeItem item : attribute.getFixedItems()) {
				if (item.getValue().equals(code.getCodeValue())) {
					dt.insertRow(new Object[] { item.getValue(), item.getName(), item.getIcon() });
					continue nextCode;
				}
			}
		}
		return dt;
	}
}
