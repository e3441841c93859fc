/*
 * Keeps a per-site, per-platform history of template zip archives, and lets users list, delete and
 * restore them. Each history record points to a zip file under the resource root's _siteExport
 * directory, which del removes together with the record. restore copies the chosen archive to a
 * new timestamped name and records the copy as a new history entry in the request transaction. It
 * then starts a background ImportSiteTemplate task that unpacks the copy into the site root, skips
 * entries that resolve outside their target root, and reloads template config from config files.
 * Only one such import task may be alive at a time.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.bl.PublishPlatformTemplateExportBL;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOUtil;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.framework.utility.ZipUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCTemplateZip;

import java.io.File;
import java.io.IOException;
import java.util.Date;

@Alias("TemplateZipHistory")
public class TemplateZipHistoryUI extends UIFacade {
	@Priv
	public void historyDataBind(DataGridAction dga) {
		long siteID = $L("SiteID");
		String platformID = dga.getParam("PlatformID");
		// Rows are filtered by the request's SiteID and the grid's PlatformID, newest AddTime
		// first.
		Q qb = new Q().select(new String[] { "*" }).from(new String[] { "ZCTemplateZip" })
				.where("SiteID", Long.valueOf(siteID)).and().eq("PlatformID", platformID)
				.orderby("AddTime desc");
		dga.bindData(qb);
	}

	@Priv
	public void del() {
		String ids = $V("ID");
		long siteID = $L("SiteID");
		String platformID = $V("platformID");
		// Nothing is done and no result is reported unless the IDs pass checkID, SiteID is
		// non-zero and platformID is present.
		if ((StringUtil.checkID(ids)) && (siteID != 0L) && (!StringUtil.isNull(platformID))) {
			String backupPrefix = FileUtil.normalizePath(ResourceRoot.getValue()
					+ "_siteExport/");
			Transaction trans = Current.getTransaction();
			for (String id : StringUtil.splitEx(ids, ",")) {
				ZCTemplateZip templateZip = new ZCTemplateZip();
				templateZip.setID(id);
				// IDs that match no record are skipped; for a match, the record delete is queued
				// in the transaction and its zip file is removed at once, before the commit.
				if (templateZip.fill()) {
					trans.delete(templateZip);
					FileUtil.delete(backupPrefix + templateZip.getFileName());
				}
			}
			if (trans.commit()) {
				success(Lang.get("Common.DeleteSuccess"));
			} else {
				fail(Lang.get("Common.DeleteFailed"));
			}
		}
	}

	@Priv
	public void restore() {
		long id = $L("ID");
		final long siteID = $L("SiteID");
		final String platformID = $V("PlatformID");
		Transaction trans = Current.getTransaction();
		ZCTemplateZip templateZip = new ZCTemplateZip();
		templateZip.setID(id);
		if ((templateZip.fill()) && (siteID != 0L) && (StringUtil.isNotNull(platformID))) {
			String backupPrefix = FileUtil.normalizePath(ResourceRoot.getValue()
					+ "_siteExport/");
			// The copy gets a unique name from platform, site and a seconds-resolution timestamp,
			// for example siteTemplateExport_pc_5_ plus the time plus .zip.
			String exportFileName = "siteTemplateExport_" + platformID + "_" + siteID + "_"
					+ DateUtil.getCurrentDate("yyyyMMddHHmmss") + ".zip";
			ZCTemplateZip schema = new ZCTemplateZip();
			schema.setID(NoUtil.getMaxID("TemplateZipID"));
			schema.setSiteID(siteID);
			schema.setPlatformID(platformID);
			schema.setVersion(DAOUtil.getBackupNo());
			schema.setFileName(exportFileName);
			schema.setAddUser(User.getUserName());
			schema.setAddTime(new Date());
			trans.insert(schema);
			final String file = backupPrefix + exportFileName;
			if (FileUtil.copy(backupPrefix + templateZip.getFileName(), backupPrefix + exportFileName)) {
				// A finished import task is unregistered so a new one can take its type; a live
				// one aborts the restore with a message that an import is already running.
				LongTimeTask ltt = LongTimeTask.getInstanceByType("ImportSiteTemplate");
				if (ltt != null) {
					if (ltt.isAlive()) {
						fail("站点导入任务正在进行...");
						return;
					}
					LongTimeTask.removeInstanceById(ltt.getTaskID());
				}
				final String filetype = FileUtil.getExtension(exportFileName);
				final String siteRoot = SiteUtil.getSiteRoot(siteID, platformID);
				LogUtil.info("文件类型:" + filetype);
				ltt = new LongTimeTask() {
					// Entries are unpacked into the normalized site root; publishplatforms and
					// oldSiteName drive the per-platform remapping below.
					String realsiteroot = FileUtil.normalizePath(siteRoot);
					String publishplatforms = "pc";
					String oldSiteName = "";

					public void execute() {
						long start = System.currentTimeMillis();
						if ("zip".equalsIgnoreCase(filetype)) {
							Mapx<String, Long> files = null;
							try {
								files = ZipUtil.getFileListInZip(file);
								int count = 0;
								for (String fileName : files.keySet()) {
									count++;
									String targetFile = FileUtil.normalizePath(this.realsiteroot
											+ fileName);
									String targetRoot = this.realsiteroot;
									// For a platform other than pc, an entry under
									// oldSiteName_target/ loses that prefix and is sent to a
									// sibling root; a root of "/r/site/" becomes "/r/site_m/" for
									// target "m".
									for (String target : StringUtil.splitEx(this.publishplatforms, ",")) {
										if (!target.equals("pc")) {
											String prefix = this.oldSiteName + "_" + target + "/";
											if (fileName.startsWith(prefix)) {
												fileName = fileName.substring(prefix.length());
												String targetsiteroot = this.realsiteroot.substring(
														0,
														this.realsiteroot.lastIndexOf("/"))
														+ "_"
														+ target + "/";
												targetFile = FileUtil.normalizePath(targetsiteroot
														+ fileName);
												targetRoot = targetsiteroot;
											}
										}
									}
									// The entry is skipped unless its resolved path lies inside
									// the root it was mapped to.
									if (!isInsideDir(targetRoot, targetFile)) {
										LogUtil.warn("Zip entry outside site root skipped: " + fileName);
										continue;
									}
									if (fileName.indexOf("/") != -1) {
										String dirs = targetFile.substring(0, targetFile
												.lastIndexOf("/"));
										FileUtil.mkdir(dirs);
									}
									// An existing file is deleted and a missing one is created
									// first, so writeByte always writes a fresh file with the
									// entry's bytes.
									if (!FileUtil.exists(targetFile)) {
										new File(targetFile).createNewFile();
									} else {
										FileUtil.delete(targetFile);
									}
									FileUtil.writeByte(targetFile, ZipUtil.readFileInZip(file, fileName));

									// File names are matched by substring, and the catalog config
									// check runs first, so a name containing both markers is
									// treated as a catalog config.
									if (fileName.contains("TemplateConfig")) {
										if (fileName.contains("catalogTemplateConfig")) {
											PublishPlatformTemplateExportBL.setCatalogConfig(
													targetFile, Long.valueOf(siteID),
													platformID);
										} else if (fileName.contains("defaultTemplateConfig")) {
											PublishPlatformTemplateExportBL.setDefaultConfig(
													targetFile, Long.valueOf(siteID),
													platformID);
										} else if (fileName.contains("interactiveTemplateConfig")) {
											PublishPlatformTemplateExportBL
													.setInteractiveConfig(targetFile, Long
															.valueOf(siteID),
															platformID);
										}
									}
									// Progress is the share of entries handled so far; 3 of 12
									// entries gives 25.
									setPercent(new Double(count * 100.0D / files.size())
											.intValue());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Elapsed time is logged in whole seconds, cut off by long division.
						LogUtil.info("导入站点数据完成，耗时(s)：" + (System.currentTimeMillis() - start)
								/ 1000L + " 。");
					}
				};
				ltt.setType("ImportSiteTemplate");
				ltt.setUser(User.getCurrent());
				ltt.start();
				$S("TaskID", ltt.getTaskID());
			} else {
				fail(Lang.get("Common.ExecuteFailed"));
			}
		}
		// The commit saves the new history record inserted above.
		if (trans.commit()) {
			success(Lang.get("Common.ExecuteSuccess"));
		} else
			fail(Lang.get("Common.ExecuteFailed"));
	}

	/**
	 * Compares canonical paths, so ".." parts and links are resolved first. Requiring the base
	 * plus a separator stops a base of "/r/site" from matching "/r/site2/x".
	 */
	private static boolean isInsideDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}
}
