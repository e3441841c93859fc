/*
 * Backs the publish-platform admin screens. It reports which publish platforms a site uses and
 * loads or saves the template and publish-schedule settings of a site or catalog. It exports a
 * site's templates for one platform as a zip and imports such a zip back. Export, import and the
 * platform-flag action run as background LongTimeTask instances looked up by a type string, and a
 * request stops when a live task of its type exists; the page gets the task ID back. Settings
 * saved by savePCConfig are committed on the request's current transaction and then put into
 * ContentCoreCache. Flag changes walk the contents of the chosen catalogs in pages of 100 rows,
 * and each page commits in its own transaction.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.bl.PublishBL;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.bl.PublishPlatformTemplateExportBL;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.resource.ResourceExtractor;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentUtil;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.orm.DAOUtil;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.ui.control.UploadAction;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.framework.utility.ZipUtil;
import com.fenvoza.framework.xml.XMLDocument;
import com.fenvoza.framework.xml.XMLElement;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.config.AppDataPath;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCInteractiveTemplate;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZCTemplate;
import com.fenvoza.schema.ZCTemplateZip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@Alias("PublishPlatform")
public class PublishPlatformUI extends UIFacade {

	@Priv
	public void init() {
		// The default platform is the ID of the first used platform of the current site, or "pc"
		// when the table is null or empty.
		DataTable dt = PublishPlatformService.getUsedPublishPlatformDataTable(SiteBL.getCurrentSite());
		if (dt != null && dt.getRowCount() > 0) {
			$S("defaultPlatform", dt.get(0, "ID"));
		} else {
			$S("defaultPlatform", "pc");
		}
		$S("SiteID", SiteBL.getCurrentSite());
	}

	@Priv
	public DataTable getPublishPlatforms() {
		return PublishPlatformService.getPublishPlatformDataTable();
	}

	@Priv
	public DataTable getUsedPublishPlatforms() {
		return PublishPlatformService.getUsedPublishPlatformDataTable(SiteBL.getCurrentSite());
	}

	@Priv
	public void getUsedIndexTemplate(ListAction la) {
		// A SiteID of 0 from $L means none was posted, so the current site is used instead.
		long siteid = $L("SiteID") == 0 ? SiteBL.getCurrentSite() : $L("SiteID");
		DataTable dt = PublishPlatformService.getUsedPublishPlatformDataTable(siteid);
		if (!ObjectUtil.empty(dt) && dt.getRowCount() > 0) {
			// The two columns are added before the loop so each row can hold its site and its
			// platform's index template, resolved by platform ID; a site with no used platform
			// binds an empty table so the list still renders.
			dt.insertColumns(new String[] { "SiteID", "IndexTemplate" });
			for (DataRow dr : dt) {
				dr.set("SiteID", siteid);
				dr.set("IndexTemplate", PublishPlatformUtil.getSiteIndexTemplate(siteid, dr.getString("ID")));
			}
			la.bindData(dt);
		} else {
			la.bindData(new DataTable());
		}
	}

	@Priv
	public void getPlatforms(ListAction la) {
		DataTable dt = PublishPlatformService.getPublishPlatformDataTable();
		la.bindData(dt);
	}

	@Priv
	public void getUsedPlatforms(ListAction la) {
		DataTable dt = PublishPlatformService.getUsedPublishPlatformDataTable(SiteBL.getCurrentSite());
		la.bindData(dt);
	}

	/**
	 * 加载站点或栏目的模板配置
	 */
	@Priv
	public void loadCatalogTemplateConfig() {
		String id = $V("ID");
		String type = $V("_Type");
		// "_Type" equal to "Site" reads the current site and ignores ID; any other value treats ID
		// as a catalog ID and fails when it is not numeric.
		if ("Site".equals(type)) {
			ZCSite site = SiteUtil.getDAO(SiteBL.getCurrentSite());
			$S("IndexTemplate", site.getIndexTemplate());
			$S("IndexTemplateType", "SiteIndex");
			// Publish-schedule settings are stored as key/value pairs inside the ConfigProps text,
			// so they are parsed into a map and copied out key by key.
			Mapx<String, String> siteprops = PropertyUtil.parse(site.getConfigProps());
			$S("SitePublishPolicy", siteprops.getString("SitePublishPolicy"));
			$S("Site_StartTime", siteprops.getString("Site_StartTime"));
			$S("Site_Period", siteprops.getString("Site_Period"));
			$S("Site_PeriodType", siteprops.getString("Site_PeriodType"));
			$S("Site_PlanType", siteprops.getString("Site_PlanType"));
			$S("Site_CronExpression", siteprops.getString("Site_CronExpression"));
			$S("SitePublishMode", siteprops.getString("SitePublishMode"));
		} else {
			if (!NumberUtil.isLong(id)) {
				fail(Lang.get("Common.InvalidID"));
				return;
			}
			ZCCatalog catalog = CatalogUtil.getDAO(id);
			$S("IndexTemplate", catalog.getIndexTemplate());
			$S("ListTemplate", catalog.getListTemplate());
			$S("DetailTemplate", catalog.getDetailTemplate());
			$S("DetailNameRule", catalog.getDetailNameRule());
			$S("ListPageSize", catalog.getListPageSize());
			$S("ListMaxPage", catalog.getListMaxPage());
			// The detail and list template type IDs come from the content type registered for the
			// catalog's content type in its site, not from the catalog row itself.
			IContentType ct = ContentTypeService.getContentType(catalog.getContentType(), catalog.getSiteID());
			$S("IndexTemplateType", "CatalogIndex");
			$S("DetailTemplateType", ct.getDetailTemplateTypeID());
			$S("ListTemplateType", ct.getListTemplateTypeID());
			Mapx<String, String> catalogProps = PropertyUtil.parse(catalog.getConfigProps());
			$S("CatalogPublishPolicy", catalogProps.getString("CatalogPublishPolicy"));
			$S("Catalog_StartTime", catalogProps.getString("Catalog_StartTime"));
			$S("Catalog_Period", catalogProps.getString("Catalog_Period"));
			$S("Catalog_PeriodType", catalogProps.getString("Catalog_PeriodType"));
			$S("Catalog_PlanType", catalogProps.getString("Catalog_PlanType"));
			$S("Catalog_CronExpression", catalogProps.getString("Catalog_CronExpression"));
			$S("CatalogPublishMode", catalogProps.getString("CatalogPublishMode"));
		}
	}

	/**
	 * 保存站点或栏目的模板配置
	 */
	@Priv
	public void savePCConfig() {
		String id = $V("ID");
		String type = $V("_Type");
		// Both DAOs exist before the branch so the cache step after commit can use whichever one
		// the branch filled.
		ZCSite site = new ZCSite();
		ZCCatalog catalog = new ZCCatalog();
		if ("Site".equals(type)) {
			site = SiteUtil.getDAO(SiteBL.getCurrentSite());
			if (site == null) {
				fail(Lang.get("Common.InvalidID"));
				return;
			}
			// For a site only the index template is taken from the request; the other site columns
			// keep their stored values.
			site.setIndexTemplate($V("IndexTemplate"));
			// 保存站点扩展信息站点发布时间策略等
			Mapx<String, String> props = PropertyUtil.parse(site.getConfigProps());
			props.put("SitePublishPolicy", $V("SitePublishPolicy"));
			props.put("Site_StartTime", $V("Site_StartTime"));
			props.put("Site_Period", $V("Site_Period"));
			props.put("Site_PeriodType", $V("Site_PeriodType"));
			props.put("Site_PlanType", $V("Site_PlanType"));
			props.put("Site_CronExpression", $V("Site_CronExpression"));
			props.put("SitePublishMode", $V("SitePublishMode"));

			site.setConfigProps(PropertyUtil.toString(props));
			site.setModifyTime(new Date());
			site.setModifyUser(User.getUserName());
			Current.getTransaction().update(site);
		} else {
			catalog = CatalogUtil.getDAO(id);
			if (catalog == null) {
				fail(Lang.get("Common.InvalidID"));
				return;
			}
			// The catalog is loaded first and then filled from the request, and its ConfigProps
			// are parsed after that, so the schedule keys are merged into whatever ConfigProps
			// holds at this point.
			catalog.setValue(Request);
			// 保存栏目扩展信息
			Mapx<String, String> catalogProps = PropertyUtil.parse(catalog.getConfigProps());
			catalogProps.put("CatalogPublishPolicy", $V("CatalogPublishPolicy"));
			catalogProps.put("Catalog_StartTime", $V("Catalog_StartTime"));
			catalogProps.put("Catalog_Period", $V("Catalog_Period"));
			catalogProps.put("Catalog_PeriodType", $V("Catalog_PeriodType"));
			catalogProps.put("Catalog_PlanType", $V("Catalog_PlanType"));
			catalogProps.put("Catalog_CronExpression", $V("Catalog_CronExpression"));
			catalogProps.put("CatalogPublishMode", $V("CatalogPublishMode"));
			catalog.setConfigProps(PropertyUtil.toString(catalogProps));

			catalog.setModifyTime(new Date());
			catalog.setModifyUser(User.getUserName());
			Current.getTransaction().update(catalog);
		}
		// The cache is refreshed only after a successful commit, with the DAO just saved, so
		// cached reads of the site or catalog show the new settings.
		if (Current.getTransaction().commit()) {
			if ("Site".equals(type)) {
				CacheManager.set("ContentCoreCache", "Site", site.getID(), site);
			} else {
				CacheManager.set("ContentCoreCache", "Catalog", catalog.getID(), catalog);
			}
			success(Lang.get("Common.SaveSuccess"));
		} else {
			fail(Lang.get("Common.SaveFailed"));
		}

	}

	/***
	 * 整个站点模板打包成包
	 */
	@Priv(value = "com.fenvoza.cms.Site.Export.${SiteID}")
	public void exportTemplateZip() {
		long siteID = $L("SiteID");
		String platformID = $V("PlatformID");
		// $L yields 0 when SiteID is missing, and that is rejected before any task is created.
		if (siteID == 0) {
			fail(Lang.get("Contentcore.SiteIDWrong"));
			return;
		}
		// One export at a time: a live task registered under "ExportSiteTemplate" makes this
		// request fail.
		LongTimeTask ltt = LongTimeTask.getInstanceByType("ExportSiteTemplate");
		// 导出文件名
		String exportFileName = "siteTemplateExport_" + platformID + "_" + siteID + "_" + DateUtil.getCurrentDate("yyyyMMddHHmmss") + ".zip";
		if (ltt != null && ltt.isAlive()) {
			this.fail("站点模板导出任务正在进行过中...");
			return;
		}
		// Export zips collect in _siteExport/ under the resource root, created on first use.
		String backupPrefix = FileUtil.normalizePath(ResourceRoot.getValue() + "_siteExport/");
		if (!FileUtil.exists(backupPrefix)) {
			FileUtil.mkdir(backupPrefix);
		}
		if (ltt != null && ltt.isAlive()) {
			this.fail("站点模板导出任务正在进行过中...");
			return;
		}
		ltt = new LongTimeTask() {
			public void execute() {
				// The map is used as a set of absolute file paths with a dummy "Y" value, so a
				// resource referenced by several templates is packed once.
				Mapx<String, String> files = new Mapx<String, String>(); // 定义存储文件的列表
				// Only templates of this site and platform whose file exists under the platform
				// root are packed, together with every local file their markup refers to.
				DAOSet<ZCTemplate> set = new ZCTemplate().query(new Q().where("SiteID", siteID).and().eq("PlatformID", platformID));
				String siteRoot = PublishPlatformUtil.getPublishPlatformRoot(siteID, platformID);
				if (set.size() > 0) {
					for (int i = 0; i < set.size(); i++) {
						ZCTemplate template = set.get(i);
						String templateFileName = siteRoot + template.getFileName();
						if (new File(templateFileName).exists()) {
							files.put(templateFileName, "Y");
							// 提取模板所有相关文件资源
							ResourceExtractor extractor = new ResourceExtractor(FileUtil.readText(templateFileName));
							extractor.extract();
							for (ResourceExtractor.ResourceLocation location : extractor.getLocations()) {
								String url = location.URL;
								// Repeated slashes collapse first, so "css//a.css" becomes
								// "css/a.css" before the prefix checks.
								url = url.replaceAll("\\/+", "/");// 替换掉重复斜线
								// Links that are only a fragment or a query point at the page
								// itself and name no file.
								if (url.startsWith("#") || url.startsWith("?")) {
									continue;
								}
								boolean notContainsPrefix = true;
								// A ${...} placeholder is cut out and the rest taken from the
								// platform root; "${x}css/a.css" becomes siteRoot + "css/a.css".
								if (url.indexOf("${") >= 0) {
									url = siteRoot + url.replaceAll("\\$\\{.*\\}", "");
									notContainsPrefix = false;
								}
								if (url.indexOf("://") >= 0) {
									continue;
								}
								// 相对路径计算方法
								File parent = new File(templateFileName).getParentFile();
								if (!url.startsWith("/")) {
									while (true) {
										if (url.startsWith("../")) {
											url = url.substring(3);
											parent = parent.getParentFile();
											continue;
										}
										if (url.startsWith("./")) {
											url = url.substring(2);
											continue;
										}
										break;
									}
								} else {
									// A root-relative link such as "/js/x.js" maps to siteRoot +
									// "js/x.js".
									url = siteRoot + url.substring(1);
									notContainsPrefix = false;
								}
								if (notContainsPrefix) {
									url = parent.getAbsolutePath() + "/" + url;
								}
								url = FileUtil.normalizePath(url);
								// Only existing regular files are added; folders and links to
								// nothing are left out.
								if (new File(url).exists() && (new File(url).isFile())) {
									files.put(url, "Y");
								}
							}
							// The divisor adds 3 to leave room for the three config files; with 7
							// templates the last one, i = 6, shows 600 / 10 = 60 percent.
							this.setPercent(i * 100 / (set.size() + 3));
							this.setCurrentInfo("正在导出：" + template.getFileName());
						}
					}
				}
				// 将默认模板配置结构文件加入到压缩文件列表中
				String defaultTemplateConfig = siteRoot + "defaultTemplateConfig.xml";
				String interactiveTemplateConfig = siteRoot + "interactiveTemplateConfig.xml";
				String catalogTemplateConfig = siteRoot + "catalogTemplateConfig.xml";
				FileUtil.writeText(defaultTemplateConfig, PublishPlatformTemplateExportBL.exportDefaultTemplateConfig(siteID, platformID), "UTF-8");
				FileUtil.writeText(catalogTemplateConfig, PublishPlatformTemplateExportBL.exportCatalogTemplateConfig(siteID, platformID), "UTF-8");
				FileUtil.writeText(interactiveTemplateConfig, exportInteractiveTemplateConfig(siteID, platformID), "UTF-8");
				// 压缩包添加默认模板配置等数据
				String[] entries = new String[files.size() + 3];
				entries = files.keySet().toArray(entries);
				entries[files.size()] = defaultTemplateConfig;
				entries[files.size() + 1] = interactiveTemplateConfig;
				entries[files.size() + 2] = catalogTemplateConfig;
				String zipFile = backupPrefix + exportFileName;
				try {
					ZipUtil.
							zipBatch(siteRoot, entries, new FileOutputStream(zipFile));
					//写入记录表
					Transaction trans = Current.getTransaction();
					ZCTemplateZip schema = new ZCTemplateZip();
					schema.setID(NoUtil.getMaxID("TemplateZipID"));
					schema.setSiteID(siteID);
					schema.setPlatformID(platformID);
					schema.setVersion(DAOUtil.getBackupNo());
					schema.setFileName(exportFileName);
					schema.setAddUser(User.getUserName());
					schema.setAddTime(new Date());
					trans.insert(schema);
					trans.commit();
					FileUtil.delete(defaultTemplateConfig);
					FileUtil.delete(interactiveTemplateConfig);
					FileUtil.delete(catalogTemplateConfig);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ltt.setType("ExportSiteTemplate");
		ltt.setUser(User.getCurrent());
		ltt.start();
		// TaskID lets the page follow the background task; Path is the zip name fixed above.
		$S("TaskID", ltt.getTaskID());
		$S("Path", exportFileName);
	}

	/**
	 * 留言互动模板配置xml，导入时由PublishPlatformTemplateExportBL.setInteractiveConfig读取：每个模板为plugin下以其Code命名的节点
	 */
	private static String exportInteractiveTemplateConfig(long siteID, String platformID) {
		XMLDocument doc = new XMLDocument();
		XMLElement root = doc.createRoot("interactiveConfig");
		root.addAttribute("platformID", platformID);
		XMLElement plugin = root.addElement("plugin");
		// Each interactive template's Code becomes an element name under plugin with its template
		// text as body; code "guestbook" gives <plugin><guestbook>...</guestbook></plugin>.
		for (ZCInteractiveTemplate it : new ZCInteractiveTemplate().query(new Q("where SiteID=? and PlatformID=?", siteID, platformID))) {
			plugin.addElement(it.getCode()).addText(it.getTemplate());
		}
		return doc.toString();
	}

	@Priv(value = "ContentCore.SiteMenu.Add")
	public void importTemplateZip(UploadAction ua) {
		String siteIDText = Request.getString("SiteID");
		String platformID = Request.getString("PlatformID");
		String insertVersion = Request.getString("Version");
		// A missing SiteID or PlatformID ends the request without any success or fail message.
		if (StringUtil.isEmpty(siteIDText)) {
			siteIDText = "0";
			return;
		}
		if (StringUtil.isNull(platformID)) {
			return;
		}
		if (ua.getFirstFile() == null) {
			fail("上传文件丢失");
			return;
		}
		FileUtil.mkdir(AppDataPath.getValue() + "siteimport/");
		String uploadName = ua.getFirstFile().getName();
		// Only the last segment of the upload name is kept, cut at whichever of '/' or '\' comes
		// later; "dir\sub/a.zip" becomes "a.zip", and a name without separators is kept whole.
		uploadName = uploadName.substring(Math.max(uploadName.lastIndexOf('/'), uploadName.lastIndexOf('\\')) + 1);
		final String file = AppDataPath.getValue() + "siteimport/" + uploadName;
		final String newFileName = "siteTemplateImport_" + siteIDText + "_" + DateUtil.getCurrentDate("yyyyMMddHHmmss") + ".zip";
		// After the import the upload is archived here, in the same _siteExport/ folder the export
		// writes to.
		final String zipPath = FileUtil.normalizePath(ResourceRoot.getValue() + "_siteExport/" + newFileName);
		Transaction trans = Current.getTransaction();
		// With Version "Y" a record for the archived copy is inserted before the upload is
		// unpacked; the same flag later decides whether config XMLs are applied to the database.
		if ("Y".equals(insertVersion)) {
			ZCTemplateZip schema = new ZCTemplateZip();
			schema.setID(NoUtil.getMaxID("TemplateZipID"));
			schema.setSiteID(siteIDText);
			schema.setPlatformID(platformID);
			schema.setVersion(DAOUtil.getBackupNo());
			schema.setFileName(newFileName);
			schema.setAddUser(User.getUserName());
			schema.setAddTime(new Date());
			trans.insert(schema);
		}
		trans.commit();
		try {
			ua.getFirstFile().write(new File(file));
			// The whole archive is refused when any entry name contains Chinese characters, tested
			// on the joined key list.
			Mapx<String, Long> zipFiles = ZipUtil.getFileListInZip(file);
			String zipfiles = zipFiles.keySet().toString();
			if (StringUtil.containsChinese(zipfiles)) {
				fail("导入文件包含中文文件,不执行导入操作.....");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail(Lang.get("Common.ExecuteFailed"));
			return;
		}
		// A finished task of the same type is removed from the registry before a new one starts; a
		// live one makes the request fail.
		LongTimeTask ltt = LongTimeTask.getInstanceByType("ImportSiteTemplate");
		if (ltt != null) {
			if (ltt.isAlive()) {
				fail("站点导入任务正在进行...");
				return;
			} else {
				LongTimeTask.removeInstanceById(ltt.getTaskID());
			}
		}
		final String filetype = FileUtil.getExtension(ua.getFirstFile().getName());
		final String siteRoot = SiteUtil.getSiteRoot(Long.valueOf(siteIDText), platformID);
		// Long.valueOf throws on a non-numeric SiteID, which ends the request before the task
		// starts.
		final long siteID = Long.valueOf(siteIDText);
		LogUtil.info("文件类型:" + filetype);
		ltt = new LongTimeTask() {
			String realsiteroot = FileUtil.normalizePath(siteRoot);
			String publishPlatforms = "pc";
			String oldSiteName = "";

			public void execute() {
				long start = System.currentTimeMillis();
				if ("zip".equalsIgnoreCase(filetype)) {// 如果是zip文件
					Mapx<String, Long> files = null;
					try {
						files = ZipUtil.getFileListInZip(file);// 得哟到所有的文件
						int k = 0;
						String[] targets = StringUtil.splitEx(publishPlatforms, ",");
						for (String fileName : files.keySet()) {// 遍历所有的文件
							k++;
							// Each entry is first placed under the platform root by its name
							// inside the zip.
							String targetFile = FileUtil.normalizePath(realsiteroot + fileName);
							String baseRoot = realsiteroot;
							for (String target : targets) {
								// For a target other than "pc", entries under
								// "<oldSiteName>_<target>/" move to a sibling root; with
								// realsiteroot "/data/site1/" and target "wap" that root is
								// "/data/site1_wap/".
								if (!target.equals("pc")) {// 将手机端的文件path更改生成到手机端模板目录里面
									String prefix = oldSiteName + "_" + target + "/";
									if (fileName.startsWith(prefix)) {
										fileName = fileName.substring(prefix.length());
										String targetsiteroot = realsiteroot.substring(0, realsiteroot.lastIndexOf("/")) + "_" + target + "/";
										targetFile = FileUtil.normalizePath(targetsiteroot + fileName);
										baseRoot = targetsiteroot;
									}
								}
							}
							// The resolved path must stay inside the chosen base root; an entry
							// like "../x.jsp" is logged and skipped instead of written.
							if (!isWithinDirectory(baseRoot, targetFile)) {
								LogUtil.warn("Skipped zip entry outside site root: " + fileName);
								continue;
							}
							// An entry name holding a slash needs its parent folders created
							// before the file is written.
							if (fileName.indexOf("/") != -1) {// 如果是目录结构 则去掉最后的文件部分
								String dirs = targetFile.substring(0, targetFile.lastIndexOf("/"));
								FileUtil.mkdir(dirs);
							}
							if (!FileUtil.exists(targetFile)) {// 文件路径检测
								new File(targetFile).createNewFile();
							}
							FileUtil.writeByte(targetFile, ZipUtil.readFileInZip(file, fileName));
							// Config XMLs are applied to the database only after their file is
							// written and only with Version "Y"; the kind is picked by a substring
							// of the entry name.
							if (fileName.contains("TemplateConfig") && "Y".equals(insertVersion)) {
								if (fileName.contains("catalogTemplateConfig")) {
									PublishPlatformTemplateExportBL.setCatalogConfig(targetFile, siteID, platformID);
								} else if (fileName.contains("defaultTemplateConfig")) {
									PublishPlatformTemplateExportBL.setDefaultConfig(targetFile, siteID, platformID);
								} else if (fileName.contains("interactiveTemplateConfig")) {
									PublishPlatformTemplateExportBL.setInteractiveConfig(targetFile, siteID, platformID);
								}
							}
							this.setPercent(new Double((k + 1) * 100.0 / files.size()).intValue());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						FileUtil.copy(file, zipPath);
						FileUtil.delete(file);
					}
				}
				LogUtil.info("导入站点数据完成，耗时(s)：" + (System.currentTimeMillis() - start) / 1000 + " 。");
			}
		};
		ltt.setType("ImportSiteTemplate");
		ltt.setUser(User.getCurrent());
		ltt.start();
		$S("TaskID", ltt.getTaskID());
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing; the target counts
	 * as inside when it equals the base or starts with the base plus a separator, so "/site1x/a"
	 * is not inside "/site1", and an IOException counts as outside.
	 */
	private static boolean isWithinDirectory(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Priv
	public void addContentPlatformAttribute() {
		final String catalogIDs = $V("CatalogIDs");
		final String platformID = $V("platformID");
		final String publishFlag = $V("PubulishFlag");
		final long siteID = SiteBL.getCurrentSite();
		if (StringUtil.isEmpty(catalogIDs) || StringUtil.isEmpty(platformID)) {
			fail(Lang.get("Common.ExecuteFailed"));
			return;
		}
		// One run at a time: a live "AddContentPlatformAttribute" task makes the request fail.
		LongTimeTask ltt = LongTimeTask.getInstanceByType("AddContentPlatformAttribute");
		if (ltt != null && ltt.isAlive()) {
			fail(Lang.get("Govpubinf.EventDoingType"));
			return;
		} else {
			ltt = new LongTimeTask() {
				public void execute() {
					// The comma list of catalog IDs feeds an IN filter; the count sets the page
					// loop, so 250 rows give pages 0, 1 and 2 of 100.
					Q q = new Q().select("*").from("ZCContent").where().in("CatalogID", catalogIDs);
					Q countQuery = new Q().select("count(*)").from("ZCContent").where().in("CatalogID", catalogIDs);
					int total = countQuery.executeInt();
					int pagesize = 100;
					for (int i = 0; i * pagesize < total; i++) {
						Transaction tran = new Transaction();
						DataTable dt = q.executePagedDataTable(pagesize, i);
						ZCContent dao;
						for (DataRow dr : dt) {
							dao = new ZCContent();
							dao.setValue(dr);
							// The stored platform attribute is an integer converted to and from a
							// comma list of platform IDs by ContentUtil.
							int platformAttribute = dao.getPlatformAttribute();
							String attributeStr = ContentUtil.platformAttributeToString(platformAttribute);
							if (StringUtil.isEmpty(attributeStr)) {
								attributeStr = "";
							}
							// The test is a substring match on the ID list; content already
							// listing the platform is not updated.
							if (attributeStr.indexOf(platformID) > -1) {//已包涵，则不加
								continue;
							}
							attributeStr += "," + platformID;
							platformAttribute = ContentUtil.platformAttributeToInt(attributeStr);
							dao.setPlatformAttribute(platformAttribute);
							tran.update(dao);
						}
						// Every page commits on its own; a failed page stops the task with a
						// message and earlier pages stay committed.
						if (!tran.commit()) {
							setCurrentInfo(Lang.get("Common.ExecuteFailed"));
							return;
						}
						// Flagging fills the first half of the progress bar; with 250 rows page 1
						// shows 1 * 100 * 100 / 250 / 2 = 20 percent.
						setPercent(i * pagesize * 100 / total / 2);
					}
					//发布勾选的栏目并，更新网站首页
					if (!StringUtil.isNotNull(catalogIDs) || !YesOrNo.isYes(publishFlag)) {
						return;
					}
					String[] catalogIDArray = catalogIDs.split(",");
					for (int i = 0; i < catalogIDArray.length; i++) {
						String id = catalogIDArray[i];
						if (StringUtil.isNotNull(id)) {
							ZCCatalog dao = CatalogUtil.getDAO(id);
							// Each catalog needs its own publish privilege; without it the catalog
							// is skipped with a message and the loop goes on.
							if (!PrivCheck.check("com.fenvoza.cms.Catalog.Publish." + dao.getID())) {
								setCurrentInfo("发布栏目失败：无栏目“" + dao.getName() + "”发布权限");
								continue;
							}
							setCurrentInfo("正在发布栏目" + dao.getName() + "，请等待......");
							// The catalog's contents are published first, then the catalog's own
							// pages through its catalog type.
							PublishBL.publishCatalogContents(dao, ContentStatus.PUBLISHED, this);
							ICatalogType ct = CatalogUtil.getCatalogType(Long.parseLong(id));
							ct.publish(dao, false);
						}
						// Publishing fills the second half, from 50 up toward 100 percent.
						setPercent(50 + i * 100 / catalogIDArray.length / 2);
					}
					// 更新首页
					PublishBL.publishSiteIndex(SiteUtil.getDAO(siteID));
					// Messages collected in Errorx during publishing are passed to the task and
					// logged.
					if (Errorx.hasError()) {
						addError(Errorx.getAllMessage());
						LogUtil.error(Errorx.printString());
					}
				}
			};
			ltt.setType("AddContentPlatformAttribute");
			ltt.setUser(User.getCurrent());
			ltt.start();
		}
		$S("TaskID", ltt.getTaskID());
	}

	@Priv
	public void deleteContentPlatfromAttribute() {
		final String catalogIDs = $V("CatalogIDs");
		final String platformID = $V("platformID");
		if (StringUtil.isEmpty(catalogIDs) || StringUtil.isEmpty(platformID)) {
			fail(Lang.get("Common.ExecuteFailed"));
			return;
		}

		// Unlike adding, removal runs inside the request rather than in a background task, with
		// the same paging of 100 rows.
		Q q = new Q().select("*").from("ZCContent").where().in("CatalogID", catalogIDs);
		Q countQuery = new Q().select("count(*)").from("ZCContent").where().in("CatalogID", catalogIDs);
		int total = countQuery.executeInt();
		int pagesize = 100;

		for (int i = 0; i * pagesize < total; i++) {
			Transaction tran = new Transaction();
			DataTable dt = q.executePagedDataTable(pagesize, i);
			ZCContent dao;
			for (DataRow dr : dt) {
				dao = new ZCContent();
				dao.setValue(dr);
				int platformAttribute = dao.getPlatformAttribute();
				String attributeStr = ContentUtil.platformAttributeToString(platformAttribute);
				if (StringUtil.isEmpty(attributeStr)) {
					attributeStr = "";
				}
				// Content whose ID list does not contain the platform is left unchanged.
				if (attributeStr.indexOf(platformID) < 0) {
					continue;
				}
				// The value platformAttributeToInt gives for this platform ID alone is subtracted
				// from the stored integer, the reverse of the add action, which rebuilds the
				// integer from the joined ID list.
				platformAttribute -= ContentUtil.platformAttributeToInt(platformID);
				dao.setPlatformAttribute(platformAttribute);
				tran.update(dao);
			}
			// A failed page ends the request with fail; pages committed before it keep their
			// changes.
			if (!tran.commit()) {
				fail(Lang.get("Common.ExecuteFailed"));
				return;
			}
		}
		success(Lang.get("Common.ExecuteSuccess"));
	}

}
