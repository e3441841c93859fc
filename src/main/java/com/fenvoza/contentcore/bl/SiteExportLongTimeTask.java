/*
 * Exports one site as a zip, run as a background task. The constructor refuses to start while
 * another "ExportSite" task is alive, then empties or creates a shared temp directory. execute()
 * reads the site's publish platforms into targets, then fills the temp directory: a .zdt data
 * file, the upload folders, then the template, js, css and images folders. Finally it zips that
 * directory into _siteExport/fileName and deletes it. exportType is matched by substring, so one
 * value can name several parts, for example "SiteData,ResourceFile".
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.ICoreDataUser;
import com.fenvoza.contentcore.config.ResourceRoot;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.CoreDataUserService;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.User;
import com.fenvoza.framework.ui.UIException;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.framework.utility.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 网站导出长时间运行任务
 * 
 */
public class SiteExportLongTimeTask extends LongTimeTask {
	long siteID;
	String exportType;
	String fileName;
	String tempPath;
	/**
	 * Set only in execute(), so export() must not run before it.
	 */
	String[] targets;

	public SiteExportLongTimeTask(long siteID, String exportType, String fileName) {
		this.siteID = siteID;
		this.exportType = exportType;
		this.fileName = fileName;
		// 只允许运行一个相同类型的任务
		LongTimeTask ltt = LongTimeTask.getInstanceByType("ExportSite");
		// Finds tasks tagged by start() below; a constructed but unstarted export does not block
		// another.
		if (ltt != null && ltt.isAlive()) {
			throw new UIException("Export site task is running,please wait a moment!");
		}
		// One fixed directory under the resource root; it is cleared first so leftovers from an
		// earlier run don't end up in this zip.
		tempPath = ResourceRoot.getValue() + "_siteExportTemp/";
		if (FileUtil.exists(tempPath)) {
			FileUtil.deleteFromDir(tempPath);
		} else {
			FileUtil.mkdir(tempPath);
		}
	}

	/**
	 * Copies each named folder that exists under each platform's publish root into tempPath/<site
	 * path>. Any platform other than "pc" gets "_<platform>" appended to the folder name.
	 */
	private void export(String[] dirs) {
		for (String target : targets) {
			String platformRoot = PublishPlatformUtil.getPublishPlatformRoot(siteID, target);
			String destPrefix = tempPath + SiteUtil.getPath(siteID);
			if (!"pc".equalsIgnoreCase(target)) {
				destPrefix += "_" + target;
			}
			for (int i = 0; i < dirs.length; i++) {
				String dir = dirs[i];
				File src = new File(platformRoot + dir);
				if (!src.exists()) {
					continue;
				}
				File dest = new File(destPrefix + "/" + dir);
				dest.mkdirs();
				FileUtil.copy(src, dest.getAbsolutePath());
				// Progress restarts at 0 for each target and is taken by index. Example: 4 dirs, 2
				// targets, i=2 gives (200/4)/2 = 25.
				setPercent((i * 100 / dirs.length) / targets.length);
				setCurrentInfo("Site data exporting: " + destPrefix.substring(tempPath.length()) + "/" + dir);
			}
		}
	}

	private void exportResource() {
		if (exportType.indexOf("ResourceFile") == -1) {
			return;
		}
		export(new String[] { "upload" });
	}

	private void exportTemplate() {
		if (exportType.indexOf("TemplateFile") == -1) {
			return;
		}
		export(new String[] { "template", "js", "css", "images" });
	}

	private void exportData() {
		if (exportType.indexOf("SiteData") == -1) {
			return;
		}
		// Name is <site path>_<yyyyMMddHHmmss>.zdt inside the temp directory, so it is zipped with
		// the copied folders.
		String path = tempPath + SiteUtil.getPath(siteID) + "_" + DateUtil.getCurrentDate("yyyyMMddHHmmss") + ".zdt";
		FileUtil.delete(path);
		RandomAccessFile braf = null;
		try {
			braf = new RandomAccessFile(path, "rw");
			// Header: the byte length of the version string from NumberUtil.toBytes, then the
			// version bytes. Each core data user then appends its data in getAll() order.
			byte[] bs = "2".getBytes();
			braf.write(NumberUtil.toBytes(bs.length));
			braf.write(bs);// 版本号
			int i = 0;
			for (ICoreDataUser cdu : CoreDataUserService.getInstance().getAll()) {
				// Set before the item is written, so with n users the last value shown is
				// (n-1)*100/n.
				setPercent((i++ * 100) / CoreDataUserService.getInstance().size());
				setCurrentInfo("Site data exporting: " + cdu.getExtendItemName());
				cdu.onDataExport(siteID, braf);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The finally block still closes the file before the UIException leaves the task.
			throw new UIException(e.getMessage());
		} finally {
			if (braf != null) {
				try {
					braf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void execute() {
		long t = System.currentTimeMillis();
		// The setting is a comma list of platforms; empty means "pc" only.
		String publishPlatform = PropertyUtil.getValue(SiteUtil.getDAO(siteID).getConfigProps(), "PublishPlatform");
		if (StringUtil.isEmpty(publishPlatform)) {
			publishPlatform = "pc";
		}
		this.targets = StringUtil.splitEx(publishPlatform, ",");
		exportData();
		exportResource();
		exportTemplate();
		String path = ResourceRoot.getValue() + "_siteExport/";
		new File(path).mkdirs();
		try {
			// The whole temp directory, with data file and copied folders, goes into one zip, and
			// the temp directory is deleted even if zipping fails, which the task reports.
			ZipUtil.zip(tempPath, path + fileName);
		} catch (Exception e) {
			e.printStackTrace();
			addError(e.getMessage());
			return;
		} finally {
			FileUtil.delete(tempPath);
		}
		// Integer division, so runs under a second log 0.
		LogUtil.info("Site export success，time cost(s)：" + (System.currentTimeMillis() - t) / 1000 + ".");
	}

	@Override
	public void start() {
		// The type must be set before super.start() so a later constructor's check can see this
		// task.
		setType("ExportSite");
		setUser(User.getCurrent());
		super.start();
	}
}
