package com.fenvoza.contentcore.bl;

import com.fenvoza.framework.utility.StringUtil;

/**
 * 内容推荐区块：ZCContent.RecommendBlock保存内容被推荐到的区块，多个区块以逗号分隔，每项为区块ID，可带":权重"，如"12:5,15"
 */
public class ContentWeightBL {
	/**
	 * Gives the block IDs of the stored string as a comma separated list, e.g. "12:5,15" gives
	 * "12,15"; items whose ID is not a number are skipped.
	 */
	public static String getRecommendIDStr(String blockString) {
		if (StringUtil.isEmpty(blockString)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String item : blockString.split(",")) {
			String id = item.trim();
			if (id.indexOf(":") >= 0) {
				// Spaces around the colon are dropped, e.g. " 12 : 5" gives "12".
				id = id.substring(0, id.indexOf(":")).trim();
			}
			if (StringUtil.isDigit(id)) {
				// Commas go only between kept IDs, so skipped items leave no empty entries.
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(id);
			}
		}
		return sb.toString();
	}
}
