package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.bl.CatalogBL;
import com.fenvoza.contentcore.bl.PublishBL;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;

@Alias("CatalogPublisher")
public class CatalogPublishUI extends UIFacade {

	/**
	 * 手工发布栏目及栏目下的内容
	 */
	@Priv(value = "com.fenvoza.cms.Catalog.Publish.${CatalogID}")
	public void publish() {
		final String catalogID = $V("CatalogIDs");
		final boolean publishChild = $B("PublishChild");
		final boolean publishDetail = $B("PublishDetail");
		// 判断模板是否都设置了
		if (NumberUtil.isLong(catalogID) && publishChild
				&& !CatalogBL.checkTemplate(Long.valueOf(catalogID), publishDetail, "pc")) {
			fail(Lang.get("Contentcore.SetTemplateFirst"));
			return;
		}
		if (StringUtil.isNull(catalogID)) {
			return;
		}
		// SiteID 0 falls back to the current site, whose index is republished at the end.
		final long siteID = $L("SiteID") == 0 ? SiteBL.getCurrentSite() : $L("SiteID");
		// 内容的发布状态
		final int publishStatus = StringUtil.isNotEmpty($V("PublishStatus")) ? $I("PublishStatus") : -1;
		LongTimeTask ltt = LongTimeTask.getInstanceByType("PublishCatalog");
		// Only one catalog publish task may run at a time; a new one is refused while it is alive.
		if (ltt != null && ltt.isAlive()) {
			fail(Lang.get("Contentcore.CatalogPublishTashIsRunning"));
			return;
		}
		ltt = new LongTimeTask() {
			public void execute() {
				long[] ids = StringUtil.splitIDs(catalogID);
				int i = 0;
				for (long id : ids) {
					ZCCatalog dao = CatalogUtil.getDAO(id);
					if (dao == null) {
						continue;
					}
					// Each listed ID is checked on its own; a catalog without publish rights is
					// skipped with a message.
					if (!PrivCheck.check("com.fenvoza.cms.Catalog.Publish." + dao.getID())) {
						setCurrentInfo("发布栏目失败：无栏目“" + dao.getName() + "”发布权限");
						continue;
					}
					DAOSet<ZCCatalog> catalogs = new DAOSet();
					catalogs.add(dao);
					if (publishChild) {
						// With child publishing the set is the whole subtree, the catalog itself
						// included.
						catalogs = new ZCCatalog()
								.query(new Q("where InnerCode like ?", dao.getInnerCode() + "%"));
					}
					for (ZCCatalog catalog : catalogs) {
						setCurrentInfo("正在发布栏目" + catalog.getName() + "，请等待......");
						if (publishDetail) {
							PublishBL.publishCatalogContents(catalog, publishStatus, this);
						}
						ICatalogType ct = CatalogUtil.getCatalogType(catalog);
						ct.publish(catalog, false);
					}
					// Progress uses the count before the increment: with 4 IDs it reports 0, 25,
					// 50 and 75.
					setPercent(i++ * 100 / ids.length);
				}
				PublishBL.publishSiteIndex(SiteUtil.getDAO(siteID));
				if (Errorx.hasError()) {
					addError(Errorx.getAllMessage());
					LogUtil.error(Errorx.printString());
				}
			}
		};
		// The type must match the lookup above for the running-task check to find this task.
		ltt.setType("PublishCatalog");
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", ltt.getTaskID());
	}
}
