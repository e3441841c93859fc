/*
 * Writes one operation log row for a content item on each call, inserted with the row's own
 * insert. The IContent overloads unwrap to the ZCContent row, and all four entry points funnel
 * into log. log ignores a null content, copies the site, catalog and content identifiers, and
 * records the user name, else the member name, else system.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.Member;
import com.fenvoza.framework.User;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCContentLog;

import java.util.Date;

/**
 * 内容操作日志：每次操作写一条ZCContentLog，操作名为ContentLogType中的代码，结果为S（成功）或F（失败）
 */
public class ContentLogBL {
	public static void success(IContent content, String action, String message) {
		if (content != null) {
			log(content.getContentDAO(), action, message, "S");
		}
	}

	public static void success(ZCContent content, String action, String message) {
		log(content, action, message, "S");
	}

	public static void fail(IContent content, String action, String message) {
		if (content != null) {
			log(content.getContentDAO(), action, message, "F");
		}
	}

	public static void fail(ZCContent content, String action, String message) {
		log(content, action, message, "F");
	}

	private static void log(ZCContent content, String action, String message, String result) {
		if (content == null) {
			return;
		}
		// Details over 400 characters are cut to 280, as in TemplateLogBL.
		if (message != null && message.length() > 400) {
			// At the boundary, a message of exactly 400 characters is stored unchanged and one of
			// 401 is cut; a null message is stored as null.
			message = StringUtil.subStringEx(message, 280);
		}
		ZCContentLog log = new ZCContentLog();
		// Each row takes the next ID from the ZCContentLogID counter kept by NoUtil.
		log.setID(NoUtil.getMaxID("ZCContentLogID"));
		log.setSiteID(content.getSiteID());
		log.setCatalogID(content.getCatalogID());
		log.setCatalogInnerCode(content.getCatalogInnerCode());
		log.setContentID(content.getID());
		log.setActionName(action);
		log.setActionDetail(message);
		log.setActionResult(result);
		String addUser = User.getUserName();
		if (StringUtil.isEmpty(addUser)) {
			addUser = Member.getUserName();
		}
		if (StringUtil.isEmpty(addUser)) {
			addUser = "system";
		}
		log.setAddUser(addUser);
		log.setAddTime(new Date());
		log.insert();
	}
}
