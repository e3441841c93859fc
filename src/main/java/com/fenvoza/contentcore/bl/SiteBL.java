/*
 * Manages site-level content work: choosing the current user's site, building a new site's
 * directory tree, granting site privileges, setting per-platform catalog templates in batch,
 * deleting sites, and copying catalogs, template rows and template files between sites. The
 * current site comes from the session value first, then from a cookie, then from the first site by
 * order flag that the user may access. copyCatalog and copyTemplate change queried rows in place
 * and only queue them on the caller's Transaction, so nothing is saved until the caller commits.
 * copySiteTemplate copies files directly, and delete commits its own transaction once per site.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.ICoreDataUser;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.ISitePrivItem;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.CoreDataUserService;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.service.SitePrivService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.BlockingTransaction;
import com.fenvoza.framework.data.DataCollection;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.ui.resource.UIResourceFile;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.service.EventTypeService;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.platform.util.PlatformCache;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCDefaultTemplate;
import com.fenvoza.schema.ZCInteractiveTemplate;
import com.fenvoza.schema.ZCPlatformProperty;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZCTemplate;
import com.fenvoza.schema.ZDBranch;
import com.fenvoza.schema.ZDPrivilege;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 站点内容服务类
 * 
 */
public class SiteBL {
	/**
	 * 当前用户当前站点的Key，在User中保存
	 */
	public static final String CurrentSiteKey = "CurrentSite";

	/**
	 * 获取当前用户当前站点的ID
	 */
	public static long getCurrentSite() {
		// The session value wins; the cookie is read only when the session has nothing stored
		// under this key.
		Object siteID = User.getValue(CurrentSiteKey);
		if (siteID == null) {// 如果缓存中没有，则从Cookie中取
			String currentSite = Current.getCookie(CurrentSiteKey);
			if (currentSite != null) {
				// A cookie may carry several IDs separated by commas, and only the first is used,
				// e.g. "12,5" gives "12".
				if (currentSite.indexOf(",") >= 0) {
					currentSite = currentSite.substring(0, currentSite.indexOf(","));
				}
				if (StringUtil.isNotEmpty(currentSite)) {
					// A non-numeric cookie value makes parseLong throw NumberFormatException,
					// which is not caught here.
					long id = Long.parseLong(currentSite);

					// The cookie ID is cached in the session only when the site still exists and
					// the user holds its site privilege; otherwise the lookup falls through to the
					// table query.
					if (SiteUtil.getDAO(id) != null && SitePrivService.hasPriv(id, "com.fenvoza.cms.Site.")) {// 如果依然存在
						User.setValue(CurrentSiteKey, id);
						siteID = id;
					}
				}
			}
		}
		// Existence is checked again even for a session value, so a site deleted since it was
		// cached is never returned; a value that is not a Long also falls through.
		if (siteID != null && siteID instanceof Long) {// 如果获取到了站点ID，则判断站点是否存在
			// 当前站点未被删除时直接返回
			if (SiteUtil.getDAO((Long) siteID) != null) {
				return (Long) siteID;
			}
		}

		// 如果取不到，则查询站点表，按照排序顺序
		Q qb = new Q("select ID from ZCSite order by orderflag desc");
		DataTable dt = qb.fetch();
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr) {
				long id = dr.getLong("ID");
				return SitePrivService.hasPriv(id, "com.fenvoza.cms.Site.");
			}
		});

		// Zero means the user has access to no site at all.
		if (dt.getRowCount() == 0) {
			return 0;
		}

		// Storing the chosen ID in the session lets later calls return before the query.
		User.setValue(CurrentSiteKey, dt.getLong(0, 0));
		return dt.getLong(0, 0);
	}

	/**
	 * 初始化站点根目录结构及默认首页模板
	 * 
	 */
	public static void initDirectory(ZCSite site) {
		String path = ResourceRoot.getValue() + site.getPath();
		FileUtil.mkdir(path);
		FileUtil.mkdir(path + "/template");
		// The index template is written only when absent, so an edited template survives a second
		// call; it holds a SiteIndex config tag plus the site name, info and add time.
		if (!FileUtil.exists(path + "/" + site.getIndexTemplate())) {
			StringBuilder sb = new StringBuilder();
			sb.append("<z:config type=\"SiteIndex\" name=\"@{Contentcore.SiteIndexTemplate}\" />\n")
					.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>")
					.append(site.getName()).append("</title></head><body>").append("<h1>").append(site.getName())
					.append("</h1>").append("<h3>").append(site.getInfo()).append("</h3>").append("<h3>")
					.append(site.getAddTime()).append("</h3></body></html>");
			FileUtil.writeText(path + "/" + site.getIndexTemplate(), sb.toString());
		}
		FileUtil.mkdir(path + "/css");
		FileUtil.mkdir(path + "/html");
		FileUtil.mkdir(path + "/images");
		FileUtil.mkdir(path + "/include");
		FileUtil.mkdir(path + "/js");
		FileUtil.mkdir(path + "/upload");
		// copyFileToSiteRoot skips targets that already exist as files, so these copies never
		// overwrite files edited in the site.
		copyFileToSiteRoot("/tools/musicplayer.swf", "/images/musicplayer.swf", path);
		copyFileToSiteRoot("/tools/player.swf", "/images/player.swf", path);
		copyFileToSiteRoot("/tools/plugin4zcms.swf", "/images/plugin4zcms.swf", path);
		copyFileToSiteRoot("/tools/zcms_share_close.gif", "/images/zcms_share_close.gif", path);
		copyFileToSiteRoot("/tools/zcms_share_copybtn.gif", "/images/zcms_share_copybtn.gif", path);
		copyFileToSiteRoot("/tools/zcms_share_icon.gif", "/images/zcms_share_icon.gif", path);
		copyFileToSiteRoot("/tools/zcms_share.css", "/images/zcms_share.css", path);
		copyFileToSiteRoot("/tools/zcms_share.js", "/images/zcms_share.js", path);

		//拷贝前台js和样式css
		copyFileToSiteRoot("/framework/zcms_require.js", "/js/zcms_require.js", path);
		copyFileToSiteRoot("/framework/zcms_common.js", "/js/zcms_common.js", path);
		copyFileToSiteRoot("/framework/zcms_frontend.js", "/js/zcms_frontend.js", path);
		copyFileToSiteRoot("/framework/zcms_components.css", "/js/zcms_components.css", path);
		// These sources are directories, which copyFileToSiteRoot handles by walking their
		// resource files.
		copyFileToSiteRoot("/special/containers", "/special/containers", path);
		copyFileToSiteRoot("/special/navs", "/special/navs", path);
	}

	/**
	 * 获取指定站点在预览方式下的Web访问前缀
	 * 
	 * @param siteID
	 */
	public static String getPreviewPrefix(long siteID) {
		String prefix = Config.getContextPath() + "preview/" + SiteUtil.getPath(siteID);
		// A trailing slash is ensured, e.g. site path "demo" gives a prefix ending in
		// "preview/demo/".
		if (!prefix.endsWith("/")) {
			prefix += "/";
		}
		return prefix;
	}

	/**
	 * 为用户及其上级机构添加站点访问权限，已有权限与新权限合并
	 */
	@Priv("Platform.Role.SetPriv||Platform.User.SetPriv")
	public static boolean addUserSitePriv(String user, long siteID) {
		// For the admin user nothing is written and true is returned.
		if (!AdminUserName.getValue().equals(User.getUserName())) {
			Transaction trans = new Transaction();
			ZDPrivilege udao = PrivBL.getDAO("U", user);
			DAOSet<ZDPrivilege> set = new DAOSet<ZDPrivilege>();
			set.add(udao);
			// The branch chain starts from the logged-in user's branch, not the branch of the user
			// argument, and climbs parents until it reaches tree level 1; that top branch itself
			// is not granted.
			ZDBranch branch = PlatformCache.getBranch(User.getBranchInnerCode());
			while (branch != null && branch.getTreeLevel() != 1L) {
				ZDPrivilege bdao = PrivBL.getDAO("B", branch.getBranchInnerCode());
				set.add(bdao);
				branch = PlatformCache.getBranch(branch.getParentInnerCode());
			}
			for (ZDPrivilege dao : set) {
				Privilege privilege = new Privilege();
				// Every row gets one entry per site privilege item with ".siteID" appended, plus
				// the site entry, e.g. item "X" and site 7 give "X.7" and
				// "com.fenvoza.cms.Site.7".
				for (ISitePrivItem item : SitePrivService.getInstance().getAll()) {
					privilege.put(1, item.getExtendItemID() + "." + siteID);
				}
				privilege.put(1, "com.fenvoza.cms.Site." + siteID);
				// When the row already exists, its stored privileges are merged into the new set
				// by union, so earlier grants are kept; the old row is backed up before the update
				// is queued.
				if (dao.fill()) {
					Privilege existingPrivilege = new Privilege();
					existingPrivilege.parse(dao.getPrivs());
					privilege.union(existingPrivilege);
					dao.setModifyTime(new Date());
					dao.setModifyUser(User.getUserName());
					trans.backup(dao);
					trans.update(dao);
				} else {
					trans.insert(dao);
					dao.setAddTime(new Date());
					dao.setAddUser(User.getUserName());
				}
				// The merged privilege string is set on the row in both the new-row and
				// existing-row cases.
				dao.setPrivs(privilege.toString());
			}
			// The user row and all branch rows commit together, and the result is false if the
			// commit fails.
			return trans.commit();
		} else {
			return true;
		}
	}

	/**
	 * 判断站点是否重名，当siteID为0时为添加时判断，而siteID不为0时，则一般为修改站点
	 * 
	 * @param name
	 * @param siteID
	 * @return true - 已经存在，需要返回错误
	 */
	public static boolean isNameExists(String name, long siteID) {
		Q qb = new Q("select count(1) from ZCSite where Name=?", new Object[] { name });
		// When editing, the site itself is excluded so that saving it with an unchanged name is
		// not counted as a clash.
		if (siteID != 0) {
			qb.append(" and ID<>?", siteID);
		}
		int count = qb.executeInt();
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the list or detail template of one non-pc publish platform for each catalog given and
	 * queues the rows on trans; Field "ListTemplate" picks the list template, and any other field
	 * name picks the detail template.
	 */
	public static void dealPlatformCatalogTemplate(DataCollection dc, DAOSet<ZCCatalog> catalogs, Transaction trans) {
		String field = dc.getString("Field");
		String value = dc.getString("Value");
		long siteID = dc.getLong("SiteID");
		String overwrite = dc.getString("Overwrite");

		// An empty value stops here only when trans is also empty; with a transaction, an empty
		// value goes on and is written to the catalogs.
		if (siteID == 0 || StringUtil.isNull(field) || (StringUtil.isNull(value) && ObjectUtil.empty(trans))
				|| ObjectUtil.empty(catalogs) || catalogs.size() <= 0) {
			return;
		}
		String platformID = dc.getString("PlatformID");
		// A missing platform ID, or the "pc" platform, is not handled by this method.
		if (StringUtil.isNull(platformID) || "pc".equals(platformID)) {
			return;
		}

		String catalogIDs = dc.getString("CatalogIDs");
		if (StringUtil.isNull(catalogIDs)) {
			return;
		}
		// Existing properties for the listed catalogs are loaded in one query and keyed by catalog
		// ID as a string, so the loop below needs no further queries.
		DAOSet<ZCPlatformProperty> propertySet = new ZCPlatformProperty().query(
				new Q().where("SiteID", siteID).and().in("CatalogID", catalogIDs).and().eq("PlatformID", platformID));
		Mapx<String, ZCPlatformProperty> mapx = new Mapx<String, ZCPlatformProperty>();
		if (!ObjectUtil.empty(propertySet) && propertySet.size() > 0) {
			for (ZCPlatformProperty dao : propertySet) {
				mapx.put(dao.getCatalogID() + "", dao);
			}
		}

		for (ZCCatalog catalog : catalogs) {
			// Catalogs the user may not edit are skipped without any error.
			if (!PrivCheck.check("com.fenvoza.cms.Catalog.Edit." + catalog.getID())) {
				continue;
			}
			ZCPlatformProperty property = mapx.get(catalog.getID() + "");
			String listTemplate = "";
			String detailTemplate = "";
			if (ObjectUtil.notEmpty(property)) {
				listTemplate = property.getListTemplate();
				detailTemplate = property.getDetailTemplate();
			}
			if ("ListTemplate".equals(field)) {
				// With Overwrite set to no, a catalog that already has a list template keeps it;
				// an empty one is filled either way.
				if (StringUtil.isNotEmpty(listTemplate) && YesOrNo.isNo(overwrite)) {
					continue;
				}
				// An existing row is changed in place; otherwise a new row is built carrying the
				// site, platform and catalog keys.
				if (ObjectUtil.notEmpty(property)) {
					property.setListTemplate(value);
					trans.add(property, 2);
				} else {
					property = new ZCPlatformProperty();
					property.setSiteID(siteID);
					property.setPlatformID(platformID);
					property.setCatalogID(catalog.getID());
					property.setCatalogInnerCode(catalog.getInnerCode());
					property.setAddUser(User.getUserName());
					property.setAddTime(new Date());
					property.setListTemplate(value);
					trans.add(property, 1);
				}
			} else {
				// Same overwrite rule, applied to the detail template.
				if (StringUtil.isNotEmpty(detailTemplate) && YesOrNo.isNo(overwrite)) {
					continue;
				}
				if (ObjectUtil.notEmpty(property)) {
					property.setDetailTemplate(value);
					trans.add(property, 2);
				} else {
					property = new ZCPlatformProperty();
					property.setSiteID(siteID);
					property.setPlatformID(platformID);
					property.setCatalogID(catalog.getID());
					property.setCatalogInnerCode(catalog.getInnerCode());
					property.setAddUser(User.getUserName());
					property.setAddTime(new Date());
					property.setDetailTemplate(value);
					trans.add(property, 1);
				}
			}
		}
	}

	/**
	 * 删除站点及其子站点，以及相关数据和站点页面目录
	 * 
	 * @param siteID
	 *            要删除的站点ID
	 */
	public static void delete(long siteID, LongTimeTask task) {
		ZCSite site = SiteUtil.getDAO(siteID);
		// A missing site is reported on the task and logged, and nothing is deleted.
		if (site == null) {
			task.setCurrentInfo(Lang.get("Common.DeleteFailed"));
			LogUtil.info("要删除的站点不存在:" + siteID);
			return;
		}
		List<ZCSite> sites = new ArrayList<ZCSite>();
		sites.add(site);
		// Child sites are deleted after the parent, each with its own commit.
		DAOSet<ZCSite> childSet = SiteUtil.getSitesByParentID(site.getID());
		if (childSet != null && childSet.size() > 0) {
			for (ZCSite s : childSet) {
				sites.add(s);
			}
		}
		String root = ResourceRoot.getValue();
		BlockingTransaction tran = new BlockingTransaction();
		try {
			for (ZCSite zcSite : sites) {
				// Each registered data user removes its own site data on the shared transaction,
				// so that data is committed together with the site row; with 4 users the progress
				// reads 25, 50, 75 and 100, then 99 before the commit.
				List<ICoreDataUser> cdus = CoreDataUserService.getInstance().getAll();
				for (int i = 0; i < cdus.size(); i++) {
					ICoreDataUser cdu = cdus.get(i);
					task.setCurrentInfo("正在删除：" + cdu.getExtendItemName());
					task.setPercent((i + 1) * 100 / cdus.size());
					cdu.onSiteDelete(zcSite, tran);
				}
				task.setPercent(99);
				tran.delete(zcSite);
				// The event, cache removal and directory deletion happen only after a successful
				// commit, so a failed commit leaves the files in place.
				if (tran.commit()) {
					EventTypeService.put("com.fenvoza.cms.site.Delete", zcSite);
					CacheManager.remove("ContentCoreCache", "Site", zcSite.getID());
					// PublishPlatform is a comma list, and an empty value means "pc" only; "pc"
					// uses the site path itself, while any other platform adds a suffix, e.g. path
					// "demo" with "mobile" gives root + "demo_mobile".
					String publishPlatforms = PropertyUtil.getValue(zcSite.getConfigProps(), "PublishPlatform");
					if (StringUtil.isNull(publishPlatforms)) {
						publishPlatforms = "pc";
					}
					String[] targets = StringUtil.splitEx(publishPlatforms, ",");
					for (String target : targets) {
						// 开始删除站点页面目录
						String sitePath = zcSite.getPath();
						if (!target.equals("pc")) {
							sitePath += "_" + target;
						}
						FileUtil.delete(root + sitePath);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			task.addError(Lang.get("Common.DeleteFailed") + ":" + e.getMessage());
		} finally {
			tran.close();
		}
	}

	/**
	 * 站点复制-复制栏目信息
	 */
	public static void copyCatalog(long sourceSiteID, ZCSite site, Transaction trans, LongTimeTask task) {
		// Ordering by InnerCode puts every parent before its children, so the map lookup below
		// finds the parent's new copy before any child needs it.
		Q q = new Q("where SiteID =? order by InnerCode", new Object[] { sourceSiteID });
		DAOSet<ZCCatalog> set = new ZCCatalog().query(q);
		Mapx<Long, ZCCatalog> map = new Mapx<Long, ZCCatalog>();
		int i = 0;
		String innerCode = null;
		// The queried rows themselves are changed and later inserted as new rows with new IDs.
		for (ZCCatalog c : set) {
			ZCCatalog parent = new ZCCatalog();
			long oldId = c.getID();
			if (c.getParentID() != 0) {
				// The map holds the parent's already rewritten copy under its old ID, so the child
				// takes the parent's new ID and builds its inner code under the parent's new inner
				// code.
				parent = map.get(c.getParentID());
				c.setParentID(parent.getID());
				c.setInnerCode(CatalogUtil.createCatalogInnerCode(parent.getInnerCode()));
			} else {
				c.setParentID(0L);
				// innerCode is never reassigned, so every top-level catalog passes null here.
				c.setInnerCode(CatalogUtil.createCatalogInnerCode(innerCode));
			}
			// Each copy takes the next ID from CatalogBL.getCatalogMaxID.
			c.setID(CatalogBL.getCatalogMaxID());
			c.setSiteID(site.getID());
			c.setAddTime(new Date());
			c.setAddUser(site.getAddUser());
			// The modify time comes from the site's add time, while the add time is the current
			// time.
			c.setModifyTime(site.getAddTime());
			c.setModifyUser(site.getAddUser());
			c.setOrderFlag(c.getOrderFlag());
			c.setBranchInnerCode(User.getBranchInnerCode());
			// URLs beginning with "ZRL:" are cleared; all other URLs are copied as they are.
			if (c.getURL() != null && c.getURL().startsWith("ZRL:")) {
				c.setURL(null);
			}
			task.setCurrentInfo("正在复制栏目[" + c.getName() + "]请等待.......");
			// Progress per catalog, e.g. 3 catalogs give 33, 66 and 100; an empty set skips the
			// loop, so no division by zero occurs.
			task.setPercent((i++ + 1) * 100 / set.size());
			// The entry is keyed by the old ID so that children met later can find this copy.
			map.put(oldId, c);
		}
		trans.insert(set);
	}

	/**
	 * 复制站点模板数据
	 * 
	 * @param sourceSiteID
	 */
	public static void copyTemplate(long sourceSiteID, ZCSite targetSite, Transaction trans, LongTimeTask task) {
		task.setCurrentInfo("正在复制模板请等待.......");
		// The same site filter query is reused for all three template tables.
		Q templateQ = new Q("where SiteID = ?", new Object[] { sourceSiteID });
		DAOSet<ZCTemplate> templateSet = new ZCTemplate().query(templateQ);
		int i = 0;
		for (ZCTemplate zcTemplate : templateSet) {
			// Each template takes a new ID from the "TemplateID" sequence.
			zcTemplate.setID(NoUtil.getMaxID("TemplateID"));
			zcTemplate.setSiteID(targetSite.getID());
			zcTemplate.setAddTime(new Date());
			zcTemplate.setAddUser(targetSite.getAddUser());
			task.setPercent((i++ + 1) * 100 / templateSet.size());
		}
		trans.insert(templateSet);
		task.setCurrentInfo("正在复制默认模板数据请等待.......");
		DAOSet<ZCDefaultTemplate> defaultTemplates = new ZCDefaultTemplate().query(templateQ);
		for (ZCDefaultTemplate t : defaultTemplates) {
			// Default template rows get no new ID; only their site and add fields change.
			t.setSiteID(targetSite.getID());
			t.setAddTime(new Date());
			t.setAddUser(targetSite.getAddUser());
		}
		trans.insert(defaultTemplates);
		task.setCurrentInfo("正在复制互动功能模板数据请等待.......");
		DAOSet<ZCInteractiveTemplate> interactiveTemplates = new ZCInteractiveTemplate().query(templateQ);
		for (ZCInteractiveTemplate t : interactiveTemplates) {
			// Interactive templates take new IDs from the "InteractiveTempID" sequence.
			t.setID(NoUtil.getMaxID("InteractiveTempID"));
			t.setSiteID(targetSite.getID());
			t.setAddTime(new Date());
			t.setAddUser(targetSite.getAddUser());
		}
		trans.insert(interactiveTemplates);

	}

	/**
	 * 复制站点模板数据
	 * 
	 * @param sourceSiteID
	 * @param targetSiteID
	 * @param task
	 */
	public static void copySiteTemplate(long sourceSiteID, long targetSiteID, LongTimeTask task) {
		List<IPublishPlatform> pts = PublishPlatformService.getInstance().getAll();
		// Template files are copied for each registered publish platform, with progress counted
		// per platform.
		for (int i = 0; i < pts.size(); i++) {
			IPublishPlatform pt = pts.get(i);
			task.setCurrentInfo("正在复制" + pt.getExtendItemName() + "发布平台模板数据请等待.......");
			task.setPercent((i + 1) * 100 / pts.size());
			String templateDir = SiteUtil.getSiteRoot(sourceSiteID, pt.getExtendItemID());
			String targetTemplateDir = SiteUtil.getSiteRoot(targetSiteID, pt.getExtendItemID());
			// Only the template, js, css and images folders are copied; html, include and upload
			// are left out.
			FileUtil.copy(new File(templateDir + "template/"), targetTemplateDir + "template/");
			FileUtil.copy(new File(templateDir + "js/"), targetTemplateDir + "js/");
			FileUtil.copy(new File(templateDir + "css/"), targetTemplateDir + "css/");
			FileUtil.copy(new File(templateDir + "images/"), targetTemplateDir + "images/");
		}
	}

	/**
	 * 拷贝默认资源文件到站点目录下
	 */
	private static void copyFileToSiteRoot(String filePath, String toPath, String rootPath) {
		String srcPath = Config.getContextRealPath() + "/" + filePath;
		String targetPath = rootPath + "/" + toPath;
		// An existing target file is left as it is, but an existing target directory does not stop
		// the copy.
		if (!new File(targetPath).isDirectory() && FileUtil.exists(targetPath)) {
			return;
		}

		srcPath = FileUtil.normalizePath(srcPath);
		targetPath = FileUtil.normalizePath(targetPath);
		// A real file or directory on disk is copied directly; otherwise the path is looked up as
		// a UI resource.
		if (FileUtil.exists(srcPath)) {
			FileUtil.copy(srcPath, targetPath);
		} else {
			if (srcPath.startsWith(Config.getContextRealPath())) {
				// The resource lookup expects a path relative to the context root, so the
				// real-path prefix is removed first.
				srcPath = srcPath.substring(Config.getContextRealPath().length());
			}
			UIResourceFile urf = new UIResourceFile(srcPath);
			if (urf.exists()) {
				if (urf.isDirectory()) {
					List<UIResourceFile> list = urf.listSubFiles();
					for (UIResourceFile uiResourceFile : list) {
						// Each sub-file is written at rootPath plus its own full path, not under
						// toPath, and missing parent folders are created first.
						String path = uiResourceFile.getFullPath();
						if (path.indexOf("/") >= 0) {
							String dir = path.substring(0, path.lastIndexOf("/"));
							if (!FileUtil.exists(rootPath + "/" + dir)) {
								FileUtil.mkdir(rootPath + "/" + dir);
							}
						}
						FileUtil.writeByte(rootPath + "/" + path, uiResourceFile.readByte());
					}
				} else {
					// A single resource file is written to targetPath; when neither a disk file
					// nor a resource exists, nothing is copied.
					FileUtil.writeByte(targetPath, urf.readByte());
				}
			}
		}
	}
}
