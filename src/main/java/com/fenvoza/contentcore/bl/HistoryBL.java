package com.fenvoza.contentcore.bl;

import com.fenvoza.framework.User;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCContent;

/**
 * 内容历史版本：保存后的内容行备份到BZCContent，备注为"history"（与模板历史相同）
 */
public class HistoryBL {
	public static final String BackupMemo = "history";

	/**
	 * The operator is the content's last modifier, else its creator, else the current user.
	 */
	public static boolean addHistory(ZCContent content) {
		// Null content returns false and backs up nothing. Otherwise the result is backup's.
		if (content == null) {
			return false;
		}
		String operator = content.getModifyUser();
		if (StringUtil.isEmpty(operator)) {
			operator = content.getAddUser();
		}
		if (StringUtil.isEmpty(operator)) {
			operator = User.getUserName();
		}
		return content.backup(operator, BackupMemo);
	}
}
