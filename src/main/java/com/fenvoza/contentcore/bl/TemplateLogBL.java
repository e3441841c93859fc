/*
 * Collects template operation logs in memory and writes them to the database in batches. success()
 * and fail() give result "S" or "F". Calls with an empty catalog object are dropped. log() builds
 * a ZCTemplateLog with site, catalog, user and time, then adds it to the shared static list under
 * the lock. The list is flushed on a new thread once it reaches 100 rows, or when a call comes
 * more than 5 seconds after the last flush. Rows wait in memory until some later call triggers
 * that flush.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.log.TemplateLogMenu;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.Member;
import com.fenvoza.framework.User;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCTemplateLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TemplateLogBL {
	/**
	 * Pending rows shared by all callers; read and changed only while holding lock.
	 */
	private static List<ZCTemplateLog> list = new ArrayList<ZCTemplateLog>();
	private static ReentrantLock lock = new ReentrantLock();
	/**
	 * Starts at 0, so the first call always flushes at once, since now minus 0 is over 5000.
	 */
	private static long lastTime = 0;

	public static void success(long catalogID, String templateType, String templateName, String actionName, String actionDetail) {
		log(catalogID, templateType, templateName, actionName, actionDetail, "S");
	}

	public static void success(ZCCatalog catalog, String templateType, String templateName, String actionName, String actionDetail) {
		if (ObjectUtil.notEmpty(catalog)) {
			log(catalog.getID(), templateType, templateName, actionName, actionDetail, "S");
		}
	}

	public static void fail(long catalogID, String templateType, String templateName, String actionName, String actionDetail) {
		log(catalogID, templateType, templateName, actionName, actionDetail, "F");
	}

	public static void fail(ZCCatalog catalog, String templateType, String templateName, String actionName, String actionDetail) {
		if (ObjectUtil.notEmpty(catalog)) {
			log(catalog.getID(), templateType, templateName, actionName, actionDetail, "F");
		}
	}

	private static void log(long catalogID, String templateType, String templateName, String actionName, String actionDetail, String actionResult) {
		log(catalogID, TemplateLogMenu.ID, templateType, templateName, actionName, actionDetail, actionResult);
	}

	private static void log(long catalogID, String logType, String templateType, String templateName, String actionName, String actionDetail, String actionResult) {
		// Logs missing a template type or name are only warned about, never stored.
		if (StringUtil.isEmpty(templateType) || StringUtil.isEmpty(templateName)) {
			LogUtil.warn("TemplateLogBL.log(): templateType or templateName is empty!");
			return;
		}
		// Details over 400 characters go through subStringEx with 280.
		if (actionDetail != null && actionDetail.length() > 400) {
			actionDetail = StringUtil.subStringEx(actionDetail, 280);
		}
		ZCTemplateLog log = new ZCTemplateLog();
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);
		// Unknown catalog: the row uses the current site, catalog 0 and inner code "0".
		if (catalog == null) {
			log.setSiteID(SiteBL.getCurrentSite());
			log.setCatalogID(0);
			log.setCatalogInnerCode("0");
		} else {
			log.setSiteID(catalog.getSiteID());
			log.setCatalogID(catalogID);
			log.setCatalogInnerCode(catalog.getInnerCode());
		}
		log.setLogType(logType);
		log.setActionName(actionName);
		log.setActionDetail(actionDetail);
		log.setActionResult(actionResult);
		log.setTemplateType(templateType);
		log.setTemplateName(templateName);
		String addUser = User.getUserName();
		// Falls back from the back-end user to the member, then to "system".
		if (StringUtil.isEmpty(addUser)) {
			addUser = Member.getUserName();
		}
		if (StringUtil.isEmpty(addUser)) {
			addUser = "system";
		}
		log.setAddUser(addUser);
		log.setAddTime(new Date());
		lock.lock();
		try {
			list.add(log);
			// Example: 40 rows buffered and 6 seconds since the last flush, so 6000 > 5000 and all
			// 40 are written.
			if (list.size() >= 100 || System.currentTimeMillis() - lastTime > 5000) {
				// The copy lets the list be cleared right away while the thread inserts in the
				// background.
				final DAOSet<ZCTemplateLog> copy = new DAOSet<ZCTemplateLog>();
				copy.addAll(list);
				new Thread() {
					public void run() {
						for (ZCTemplateLog log : copy) {
							// Each row gets an ID from NoUtil under the "ZCTemplateLogID" key
							// before the single batch insert.
							log.setID(NoUtil.getMaxID("ZCTemplateLogID", copy.size()));
						}
						copy.insert();
					}
				}.start();
				list.clear();
				// Reset inside the lock, so the 5-second window counts from the handoff, not from
				// the insert finishing.
				lastTime = System.currentTimeMillis();
			}

		} finally {
			lock.unlock();
		}
	}
}
