/*
 * Imports a site archive as a background task under a new parent, name and path. execute() first
 * extracts each .zdt entry to a temp directory. It hands the data to every core data user
 * registered by a plugin, table by table in batches of 500 rows, each batch committed in a
 * transaction. While the ZCSite rows pass through, the task records the old site path and the new
 * site ID and grants the current user privileges on the new site. A second pass copies the other
 * entries under the resource root, renaming the leading old site path to the new one. Data must
 * therefore be imported before files, which the loop order keeps. Entries that would resolve
 * outside their target directory are skipped.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.ICoreDataUser;
import com.fenvoza.contentcore.ISitePrivItem;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.service.CoreDataUserService;
import com.fenvoza.contentcore.service.SitePrivService;
import com.fenvoza.framework.User;
import com.fenvoza.framework.cache.CacheManager;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.core.FrameworkException;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendItemConfig;
import com.fenvoza.framework.extend.plugin.PluginConfig;
import com.fenvoza.framework.extend.plugin.PluginManager;
import com.fenvoza.framework.orm.ZDTParser;
import com.fenvoza.framework.security.Privilege;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ZipUtil;
import com.fenvoza.platform.bl.PrivBL;
import com.fenvoza.schema.ZDPrivilege;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 网站导入长时间运行任务
 * 
 */
public class SiteImportLongTimeTask extends LongTimeTask {
	long parentSiteID;
	String zipFileName;
	String tempDir;
	/**
	 * Stays 0 until a ZCSite batch has been imported.
	 */
	long siteID = 0;
	String siteName;
	String sitePath;
	/**
	 * Filled from the imported ZCSite row; stays null when the archive has no site data.
	 */
	String oldSitePath;

	public SiteImportLongTimeTask(long parentSiteID, String siteName, String sitePath, String zipFileName) {
		LongTimeTask ltt = LongTimeTask.getInstanceByType("ImportSite");
		if (ltt != null && ltt.isAlive()) {
			throw new FrameworkException("Site data import task is running...");
		}
		this.parentSiteID = parentSiteID;
		this.siteName = siteName;
		this.sitePath = sitePath;
		this.zipFileName = zipFileName;
		// Fixed directory under the resource root, deleted in execute()'s finally block.
		tempDir = ResourceRoot.getValue() + "tempsitefile/";
	}

	@Override
	public void execute() {
		long start = System.currentTimeMillis();
		try {
			FileUtil.mkdir(tempDir);// 创建临时文件夹
			Mapx<String, Long> files = ZipUtil.getFileListInZip(zipFileName);
			// 导入数据
			for (String fileName : files.keySet()) {
				if ("zdt".equals(FileUtil.getExtension(fileName))) {
					String filePath = FileUtil.normalizePath(tempDir + fileName);
					// The normalized entry path must resolve inside tempDir, so names with ".."
					// cannot write elsewhere.
					if (!isInsideDir(tempDir, filePath)) {
						LogUtil.warn("Skipped zip entry outside target directory: " + fileName);
						continue;
					}
					File file = new File(filePath);
					// An existing file is neither overwritten nor skipped; whatever is on disk
					// gets parsed.
					if (!file.exists() && file.createNewFile()) {
						FileUtil.writeByte(file, ZipUtil.readFileInZip(zipFileName, fileName));
					}
					dealZDTFile(filePath);
				}
			}
			setCurrentInfo("Site data importing: Resource File");
			String resourceRoot = ResourceRoot.getValue();
			int k = 0;
			for (String fileName : files.keySet()) {
				k++;
				if ("zdt".equals(FileUtil.getExtension(fileName))) {
					continue;
				}
				// 导入资源文件: the exported site's path that leads the name becomes the new site's; an
				// archive without site data keeps its folders.
				String filePath = FileUtil.normalizePath(resourceRoot + (oldSitePath != null && fileName.startsWith(oldSitePath)
						? sitePath + fileName.substring(oldSitePath.length()) : fileName));
				// Example: old path "news", new path "media", entry "news_mobile/upload/a.jpg" is
				// written to resourceRoot + "media_mobile/upload/a.jpg".
				if (!isInsideDir(resourceRoot, filePath)) {
					LogUtil.warn("Skipped zip entry outside target directory: " + fileName);
					continue;
				}
				File file = new File(filePath);
				// Existing files are kept as they are, not overwritten.
				if (!file.exists()) {
					// Parent folders are made only when the entry name has a "/"; top-level
					// entries go straight under the root.
					if (fileName.indexOf("/") != -1) {
						String dirs = filePath.substring(0, filePath.lastIndexOf("/"));
						FileUtil.mkdir(dirs);
					}
					if (file.createNewFile()) {
						FileUtil.writeByte(file, ZipUtil.readFileInZip(zipFileName, fileName));
					}
				}
				setPercent((new Double(((k + 1) * 100.0 / files.size()))).intValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
			addError(e.getMessage());
			return;
		} finally {
			// Runs on success and on failure. On failure the error goes to addError() and the
			// return skips the cache clearing below.
			FileUtil.delete(tempDir);
		}
		// 清除站点交互模板缓存
		CacheManager.removeType("ContentCoreCache", "SiteInteractiveTemplate");
		long end = System.currentTimeMillis();
		LogUtil.info("Import site data success，time cost(s): " + (end - start) / 1000 + " 。");
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator keeps base
	 * "/res/a" from matching "/res/ab/x", while "/res/a/x" or the base itself passes.
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		String root = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = root.endsWith(File.separator) ? root : root + File.separator;
		return target.equals(root) || target.startsWith(prefix);
	}

	/**
	 * Parses the file once, then runs each core data user declared as an extend item in any
	 * plugin. All of them share one changeMap, which onDataImport fills and reads across users.
	 * The current user's privilege is reloaded at the end so the site rights added by
	 * afterImportDeal apply in this session.
	 */
	private void dealZDTFile(String zdtFileName) {
		ZDTParser parser = new ZDTParser(zdtFileName);
		parser.parse();
		Mapx<String, Mapx<String, String>> changeMap = new Mapx<String, Mapx<String, String>>();
		List<PluginConfig> pcs = PluginManager.getInstance().getAllPluginConfig();
		for (PluginConfig pc : pcs) {
			Map<String, ExtendItemConfig> eics = pc.getExtendItems();
			for (ExtendItemConfig eic : eics.values()) {
				if (eic.getExtendServiceID().equals(CoreDataUserService.class.getName())) {
					ICoreDataUser cdu = CoreDataUserService.getInstance().get(eic.getInstance().getExtendItemID());
					dealCoreDataUser(parser, cdu, changeMap);
				}
			}
		}
		User.setPrivilege(PrivBL.getUserPriv(User.getUserName()));// 更新当前用户权限
	}

	private void dealCoreDataUser(ZDTParser parser, ICoreDataUser cdu, Mapx<String, Mapx<String, String>> changeMap) {
		// One transaction is committed once per 500-row batch. The privilege update from
		// afterImportDeal goes into the same commit as its rows.
		Transaction tran = new Transaction();
		for (String tableName : cdu.getTableNames()) {
			setCurrentInfo("Site data importing: " + cdu.getExtendItemName() + "; TableName: " + tableName);
			for (ZDTParser.ZDTTableInfo ti : parser.getTables()) {
				if (tableName.equalsIgnoreCase(ti.Name)) {
					for (int i = 0; i < ti.Positions.size(); i++) {
						setPercent((new Double(((i + 1) * 100.0 / ti.Positions.size()))).intValue());
						// Batch i asks for rows i*500 to (i+1)*500; with 3 positions, i=2 covers
						// rows 1000 to 1500.
						DataTable dt = parser.getDataTable(ti, (i * 500), ((i + 1) * 500));
						if (dt == null || dt.getRowCount() == 0) {
							// return, not continue: an empty batch ends this core data user's
							// import, including its later tables.
							return;
						}
						this.beforeImportDeal(ti.Name, dt);
						cdu.onDataImport(changeMap, ti.Name, dt, tran);
						this.afterImportDeal(ti.Name, dt, tran);
						// A failed commit throws; execute() catches it, reports it and stops the
						// import.
						if (!tran.commit()) {
							throw new FrameworkException("Import site data failed：" + cdu.getExtendItemName());
						}
					}
				}
			}
		}
	}

	private void beforeImportDeal(String tableName, DataTable dt) {
		if ("ZCSite".equalsIgnoreCase(tableName)) {
			// Only the first row is treated as the site. The old Path is read before it is
			// overwritten, because resource names and body text are remapped from it later.
			oldSitePath = dt.getString(0, "Path");
			dt.set(0, "ParentID", parentSiteID);
			dt.set(0, "Name", siteName);
			dt.set(0, "Path", sitePath);
		} else if ("ZCArticleBody".equalsIgnoreCase(tableName)) {
			// Relies on oldSitePath having been set by an earlier ZCSite batch. Example:
			// "preview/news/upload/resources" becomes "preview/media/upload/resources".
			String oldResourcePath = "preview/" + oldSitePath + "/upload/resources";
			String newResourcePath = "preview/" + sitePath + "/upload/resources";
			for (DataRow dr : dt) {
				String bodyText = dr.getString("BodyText");
				if (bodyText.indexOf(oldResourcePath) != -1) {
					dr.set("BodyText", bodyText.replace(oldResourcePath, newResourcePath));
				}
			}
		}
	}

	private void afterImportDeal(String tableName, DataTable dt, Transaction tran) {
		if ("ZCSite".equalsIgnoreCase(tableName)) {
			// The ID as it stands after the core data user's import of this batch.
			siteID = dt.getLong(0, "ID");
			// 更新用户权限
			ZDPrivilege udao = PrivBL.getDAO("U", User.getUserName());
			// Adds "com.fenvoza.cms.Site.<id>" and "<item ID>.<id>" for each site privilege item
			// to the user's "U" privilege record.
			if (udao.fill()) {
				Privilege p = new Privilege();
				p.parse(udao.getPrivs());
				p.add("com.fenvoza.cms.Site." + siteID);
				for (ISitePrivItem item : SitePrivService.getInstance().getAll()) {
					p.add(item.getExtendItemID() + "." + siteID);
				}
				udao.setPrivs(p.toString());
				udao.setModifyTime(new Date());
				udao.setModifyUser(User.getUserName());
			}
			tran.update(udao);
		}
	}

}
