/*
 * Serves the template management screens for a site. It builds the template tree, shows a
 * template's configuration and lists templates for selection. It also handles history backups,
 * referencing data and users, compiling, zip export with referenced resources, restoring a backup
 * and creating a new template file. Most handlers read PlatformID with "pc" as the default and
 * resolve file names against the site's publishing platform root. The tree and select-grid
 * handlers first rescan the template folder with TemplateService.scan and then drop any ZCTemplate
 * row whose file is gone from disk. Export and add use isInsideDirectory to keep resolved paths
 * under their root folder.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.ContentCorePlugin;
import com.fenvoza.contentcore.ITemplateDataReferenceIdentificator;
import com.fenvoza.contentcore.ITemplateUserManager;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.resource.ResourceExtractor;
import com.fenvoza.contentcore.service.TemplateTypeService;
import com.fenvoza.contentcore.template.TemplateService;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.core.handler.ZAction;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.i18n.LangUtil;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.template.exception.TemplateCompileException;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.ui.control.TreeAction;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.IOUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.ServletUtil;
import com.fenvoza.framework.utility.StringFormat;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.framework.utility.ZipUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.schema.ZCTemplate;
import com.fenvoza.staticize.template.CMSTemplateCompiler;
import com.fenvoza.staticize.template.ITemplateType;
import com.fenvoza.staticize.template.TemplateInstance;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@Alias("Template")
public class TemplateUI extends UIFacade {
	/**
	 * Builds the template tree. It fetches ZCTemplate rows for the current site and platform,
	 * optionally filtered by Name against either FileName or Name. Each file row is relabelled,
	 * one folder row is added for every directory on its path, and rows whose file no longer
	 * exists are removed.
	 */
	@Priv("ContentCore.TemplateMenu")
	public void bindTree(TreeAction ta) {
		long siteID = SiteBL.getCurrentSite();
		ta.setRootText(Lang.get("Contentcore.TemplateList"));
		// Without the per-site template privilege the tree is bound to an empty table, so nothing
		// is listed.
		if (!PrivCheck.check("com.fenvoza.cms.Site.Template." + siteID)) {
			ta.bindData(new DataTable());
			return;
		}
		String platformID = $V("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		String prefix = PublishPlatformUtil.getPublishPlatformRoot(siteID, platformID) + "/template/";
		String path = prefix;
		String parentID = ServletUtil.getChineseParameter("ParentID");
		if (ObjectUtil.notEmpty(parentID)) {
			path += parentID;
		}
		path = FileUtil.normalizePath(path);
		// Syncs ZCTemplate with the files on disk before querying, so newly added files show up in
		// the tree.
		TemplateService.scan(new File(PublishPlatformUtil.getPublishPlatformRoot(siteID, platformID) + "template/"), platformID);
		// The selected column order (SiteID, ID, PlatformID, ParentID, TemplateType, Name),
		// followed by FileFlag and OrderFlag inserted below, is the positional layout that the
		// synthesized folder rows rely on.
		Q q = new Q("select SiteID,FileName as ID,PlatformID,'' as ParentID,TemplateType,Name from ZCTemplate where SiteID=?",
				new Object[] { SiteBL.getCurrentSite() });
		if (StringUtil.isNotNull(platformID)) {
			q.append(" and PlatformID=? ", new Object[] { platformID });
		}
		if (StringUtil.isNotNull($V("Name"))) {
			q.and().braceLeft().like("FileName", $V("Name"));
			q.or().like("Name", $V("Name")).braceRight();
		}
		DataTable dt = q.fetch();
		LangUtil.decode(dt, "Name");
		Mapx<String, String> addedDirs = new Mapx<String, String>();
		dt.insertColumn("FileFlag");
		dt.insertColumn("OrderFlag");
		int size = dt.getRowCount();
		dt.sort(new Comparator<DataRow>() {
			@Override
			public int compare(DataRow o1, DataRow o2) {
				return o1.getString("ID").compareTo(o2.getString("ID"));
			}
		});
		for (int i = 0; i < size; i++) {
			DataRow dr = dt.getDataRow(i);
			// File rows get 9999 so that the final sort by OrderFlag places them after the folder
			// rows, which carry small counts.
			dr.set("OrderFlag", 9999);
			String id = dr.getString("ID");
			// For example, ID "template/news/list.template.html" gets ParentID "template/news" and
			// is shown as "list(<Name>)", with the ".template.html" suffix cut off.
			if (id.indexOf("/") > 0) {
				dr.set("ParentID", id.substring(0, id.lastIndexOf("/")));
				String shortName = id.substring(id.lastIndexOf("/") + 1, id.length() - ".template.html".length());
				dr.set("Name", shortName + "(" + dr.getString("Name") + ")");
			} else {
				dr.set("Name", id + "(" + dr.getString("Name") + ")");
			}
			dr.set("FileFlag", "Y");
			String fileName = PublishPlatformUtil.getPublishPlatformRoot(SiteBL.getCurrentSite(), platformID) + id;
			fileName = FileUtil.normalizePath(fileName);
			// Walks up the path one directory at a time and inserts each directory once, using
			// addedDirs as the seen-set. For "template/news/list.template.html", "template/news"
			// is inserted with count 2 and then "template" with count 3. Appended rows sit beyond
			// size, so the outer loop never processes them as files.
			if (new File(fileName).exists()) {
				int count = 0;
				while (id.indexOf("/") > 0) {
					count++;
					id = id.substring(0, id.lastIndexOf("/"));
					String parent = null;
					String name = null;
					if (id.indexOf("/") > 0) {
						parent = id.substring(0, id.lastIndexOf("/"));
						name = id.substring(id.lastIndexOf("/") + 1);
					} else {
						name = id;
					}
					if (!addedDirs.containsKey(id)) {
						String filePath = id;
						while (filePath.indexOf("/") > 0) {
							count++;
							filePath = filePath.substring(0, filePath.lastIndexOf("/"));
						}
						dt.insertRow(new Object[] { SiteBL.getCurrentSite(), id, platformID, parent, "", name, "N", count });
						addedDirs.put(id, "");
					}
				}
			} else {
				// The row is removed and both i and size step back, so the row that shifts into
				// slot i is still visited. The stale ZCTemplate record is deleted as well.
				dt.deleteRow(i);
				i -= 1;
				size -= 1;
				Q delqb = new Q("delete from ZCTemplate where FileName=? and SiteID=? ", new Object[] { id, SiteBL.getCurrentSite() });
				delqb.append(" and PlatformID=? ", new Object[] { dr.getString("PlatformID") });
				delqb.executeNoQuery();
			}
		}

		// When no file rows remain, a single "template" folder row is added so the tree still has
		// a node. It has no OrderFlag value.
		if (size < 1) {
			dt.insertRow(new Object[] { SiteBL.getCurrentSite(), "template", platformID, null, "", "template", "N" });
		}
		dt.insertColumn("Icon");
		// Only file rows, marked by FileFlag "Y", get the template icon.
		for (int i = 0; i < dt.getRowCount(); i++) {
			if (YesOrNo.isYes(dt.getString(i, "FileFlag"))) {
				dt.set(i, "Icon", "icons/extra/icon_template.gif");
			}
		}

		dt.sort("OrderFlag", "ASC");
		ta.bindData(dt);
	}

	/**
	 * Loads the configuration of the requested template into response variables. Nothing is set
	 * when no ZCTemplate row matches the file, the current site and the platform. A compile error
	 * or a missing file sets "Error" instead.
	 */
	@Priv("ContentCore.TemplateMenu")
	public void init() {
		String fileName = ServletUtil.getChineseParameter("FileName");
		if (StringUtil.isEmpty(fileName)) {
			return;
		}
		ZCTemplate t = new ZCTemplate();
		t.setFileName(fileName);
		t.setSiteID(SiteBL.getCurrentSite());
		String platformID = $V("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		t.setPlatformID(platformID);
		DAOSet<ZCTemplate> set = t.query();
		if (set.size() > 0) {
			try {
				String template = PublishPlatformUtil.getPublishPlatformRoot(set.get(0).getSiteID(), platformID) + fileName;
				TemplateInstance instance = ContentCorePlugin.getStaticizeContext().getTemplateManager().find(template);
				$S("Author", instance.getConfig().getAuthor());
				$S("Name", instance.getConfig().getName());
				$S("ScriptStart", instance.getConfig().getScriptStart());
				$S("ScriptEnd", instance.getConfig().getScriptEnd());
				$S("LastModified", DateUtil.toDateTimeString(new Date(instance.getConfig().getLastModified())));
				// An unregistered type is shown in red together with its raw type value, rather
				// than failing.
				ITemplateType type = ContentCorePlugin.getStaticizeContext().getTemplateType(instance.getConfig().getType());
				if (type == null) {
					$S("TemplateType", "<font color='red'>" + Lang.get("Contentcore.NotRegistTemplateType") + ":" + instance.getConfig().getType() + "</font>");
				} else {
					$S("TemplateType", type.getExtendItemName());
				}
			} catch (TemplateCompileException e) {
				e.printStackTrace();
				$S("Error", new StringBuilder().append(Lang.get("Contentcore.GetTemplateErrors")).append(":").append(e.getMessage()).toString());
				return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				$S("Error", new StringBuilder().append(Lang.get("Contentcore.GetTemplateFailureNotFind")).append(e.getMessage()).toString());
				return;
			}
		}
	}

	/**
	 * Runs compile, so the success or failure message comes from there.
	 */
	@Priv
	public void checkError() {
		compile();
	}

	/**
	 * Lists a site's templates for selection. A SiteID of 0 makes it log and return without
	 * binding any data.
	 */
	@Priv
	public void bindSelectGrid(DataGridAction dga) {
		long siteID = $L("SiteID");
		if (siteID == 0) {
			LogUtil.info("Get Template Select list Must post 'SiteID' or date Error");
			return;
		}
		String platformID = $V("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		TemplateService.scan(new File(PublishPlatformUtil.getPublishPlatformRoot(siteID, platformID) + "template/"), platformID);
		String type = $V("Type");
		Q qb = new Q("select ID,PlatformID,FileName,TemplateType,Name,FileSize,ModifyTime from ZCTemplate where SiteID=? and PlatformID=?", new Object[] {
				siteID, platformID });
		if (StringUtil.isNotEmpty(type)) {
			qb.append(" and TemplateType=?", new Object[] { type });
		}
		DataTable dt = qb.fetch();
		// The type is looked up once from the request's Type, not from each row's TemplateType, so
		// every row gets the same label; that label is "unknown" when the lookup returns null.
		ITemplateType tt = ContentCorePlugin.getStaticizeContext().getTemplateType(type);
		for (int i = 0; i < dt.getRowCount(); i++) {
			DataRow dr = dt.getDataRow(i);
			String id = dr.getString("FileName");
			String fileName = PublishPlatformUtil.getPublishPlatformRoot(siteID, dr.getString("PlatformID")) + id;
			fileName = FileUtil.normalizePath(fileName);
			if (!new File(fileName).exists()) {
				// Stepping i back keeps the shifted next row from being skipped; the loop bound
				// re-reads getRowCount, so it follows deletions.
				dt.deleteRow(i);
				i -= 1;
				Q delqb = new Q("delete from ZCTemplate where FileName=? and SiteID=? ", new Object[] { id, siteID });
				delqb.append(" and PlatformID=? ", new Object[] { dr.getString("PlatformID") });
				delqb.executeNoQuery();
			} else {
				// Rounds the byte size up to whole KB: 1500 bytes gives 1 with a remainder, so 2
				// KB, while 2048 gives exactly 2 KB.
				long length = dr.getInt("FileSize") / 1024;
				if (dr.getInt("FileSize") % 1024 != 0) {
					length++;
				}
				DecimalFormat df = new DecimalFormat("#,###");
				String size = df.format(length) + " KB";
				dr.set("FileSize", size);
				if (tt == null) {
					dr.set("TemplateType", Lang.get("Contentcore.UnKnow"));
				} else {
					dr.set("TemplateType", tt.getExtendItemName());
				}
				dr.set("ModifyTime", DateUtil.toString(dr.getDate("ModifyTime"), "yyyy-MM-dd HH:mm:ss"));
			}
		}
		dt.getDataColumn("FileSize").setColumnType(1);
		dga.bindData(dt);
	}

	/**
	 * Lists the "history" backups of one template from BZCTemplate, newest BackupNo first. An
	 * all-digit SiteID parameter overrides the current site.
	 */
	@Priv("ContentCore.TemplateMenu")
	public void bindHistoryGrid(DataGridAction dga) {
		String fileName = ServletUtil.getChineseParameter("FileName");
		if (StringUtil.isEmpty(fileName)) {
			return;
		}
		long siteid = SiteBL.getCurrentSite();
		if (StringUtil.isNotNull($V("SiteID")) && StringUtil.isDigit($V("SiteID"))) {
			siteid = Long.valueOf($V("SiteID")).longValue();
		}
		String platformID = $V("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		Q qb = new Q(
				"select ID,BackupTime as LastModified,BackupOperator as ModifyUser,BackupNo,FileSize,FileName from BZCTemplate where FileName = ? and SiteID =? and PlatformID = ? and BackupMemo = ?",
				new Object[] { fileName, Long.valueOf(siteid), platformID, "history" });
		qb.append("ORDER BY BackupNo DESC", new Object[0]);
		DataTable dt = qb.fetch();
		dt.insertColumn("FileSizeName");
		for (DataRow dr : dt) {
			String fileSize = dr.getString("FileSize");
			long fileSize_num = 0;
			if (StringUtil.isNotEmpty(fileSize) && NumberUtil.isNumber(fileSize)) {
				fileSize_num = Long.valueOf(fileSize).longValue();
			}
			// Formats with one decimal: 1536 bytes gives "1.5 KB", and an empty or non-numeric
			// size gives "0 KB".
			DecimalFormat df = new DecimalFormat("#,###.#");
			fileSize = df.format(fileSize_num * 1.0 / 1024.0) + " KB";
			dr.set("FileSizeName", fileSize);
		}
		dga.bindData(dt);
	}

	/**
	 * Fetches the stored content (the Versions column) of one backup, matched on file, ID,
	 * BackupNo, platform, site and the "history" memo. Content is set only when that content is
	 * non-empty.
	 */
	@Priv("ContentCore.TemplateMenu")
	public void initHistoryView() {
		String fileName = ServletUtil.getChineseParameter("FileName");
		String id = $V("ID");
		String backupNo = $V("BackupNo");
		long siteid = SiteBL.getCurrentSite();
		if (StringUtil.isNotNull($V("SiteID")) && StringUtil.isDigit($V("SiteID"))) {
			siteid = Long.valueOf($V("SiteID")).longValue();
		}
		String platformID = $V("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		Q qb = new Q("select Versions from BZCTemplate where FileName =? and ID=? and BackupNo=? and PlatformID=? and SiteID =? and BackupMemo = ?",
				new Object[] { fileName, id, backupNo, platformID, Long.valueOf(siteid), "history" });
		String content = qb.executeString();
		if ((content != null) && (content.length() > 0)) {
			$S("Content", content);
		}
	}

	/**
	 * Lists the data that references the template, keeping one row per distinct pair of data type
	 * and data ID.
	 */
	@Priv("ContentCore.TemplateMenu")
	public void bindReferenceList(ListAction la) {
		String fileName = ServletUtil.getChineseParameter("FileName");
		String platformID = $V("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		List<ITemplateDataReferenceIdentificator.TemplateDataReference> list = TemplateService.findAllDataReference(fileName, SiteBL.getCurrentSite(),
				platformID);
		if (ObjectUtil.empty(list)) {
			return;
		}
		DataTable dt = new DataTable();
		dt.insertColumn("TypeName");
		dt.insertColumn("Name");
		dt.insertColumn("ID");
		for (ITemplateDataReferenceIdentificator.TemplateDataReference tdr : list) {
			// skip references already listed earlier with the same type and data ID
			boolean listedBefore = false;
			// Only entries before tdr are compared, because the scan stops at tdr itself, so the
			// first occurrence of a pair is kept; the cost grows with the square of the list size.
			for (ITemplateDataReferenceIdentificator.TemplateDataReference earlier : list) {
				if (earlier == tdr) {
					break;
				}
				if ((earlier.getDataType().equals(tdr.getDataType())) && (earlier.getDataID().equals(tdr.getDataID()))) {
					listedBefore = true;

					break;
				}
			}
			if (!listedBefore) {
				dt.insertRow(new Object[] { TemplateService.getDataReferenceTypeName(tdr), TemplateService.getDataReferenceDataName(tdr), tdr.getDataID() });
			}
		}
		la.bindData(dt);
	}

	/**
	 * Lists the users of a template; unlike the other handlers, PlatformID is read from the list's
	 * parameters.
	 */
	@Priv
	public void bindUserList(ListAction la) {
		String fileName = ServletUtil.getChineseParameter("FileName");
		String platformID = la.getParam("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		List<ITemplateUserManager.TemplateUser> list = TemplateService.findAllTemplateUser(fileName, SiteBL.getCurrentSite(), platformID);
		if (ObjectUtil.empty(list)) {
			return;
		}
		DataTable dt = new DataTable();
		dt.insertColumn("TypeName");
		dt.insertColumn("Name");
		dt.insertColumn("ID");
		for (ITemplateUserManager.TemplateUser tu : list) {
			dt.insertRow(new Object[] { tu.getTypeName(), tu.getName(), tu.getDataID() });
		}
		la.bindData(dt);
	}

	/**
	 * Compiles the template at the platform root plus FileName. A compile error or a missing file
	 * is reported through fail with the exception message; otherwise it reports success.
	 */
	@Priv("ContentCore.TemplateMenu.Compile")
	public void compile() {
		String fileName = $V("FileName");
		String platformID = $V("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		long siteid = SiteBL.getCurrentSite();
		if (StringUtil.isNotNull($V("SiteID")) && StringUtil.isDigit($V("SiteID"))) {
			siteid = Long.valueOf($V("SiteID")).longValue();
		}
		fileName = PublishPlatformUtil.getPublishPlatformRoot(siteid, platformID) + fileName;
		try {
			CMSTemplateCompiler tc = new CMSTemplateCompiler(ContentCorePlugin.getStaticizeContext());
			tc.compile(fileName);
		} catch (TemplateCompileException e) {
			e.printStackTrace();
			fail(e.getMessage());
			return;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fail(e.getMessage());
			return;
		}
		success(Lang.get("Common.ExecuteSuccess"));
	}

	/**
	 * Streams a zip holding the template and the local files it references, named with the current
	 * time. It returns silently if the template is missing or lies outside the platform root, and
	 * other exceptions are only printed.
	 */
	@Priv("ContentCore.TemplateMenu.Export")
	@Alias(value = "template/export", alone = true)
	public void export(ZAction za) {
		String fileName = ServletUtil.getChineseParameter("FileName");
		if (ObjectUtil.empty(fileName)) {
			return;
		}
		String platformID = $V("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		try {
			long siteid = SiteBL.getCurrentSite();
			if (StringUtil.isNotNull($V("SiteID")) && StringUtil.isDigit($V("SiteID"))) {
				siteid = Long.valueOf($V("SiteID")).longValue();
			}
			String siteRoot = PublishPlatformUtil.getPublishPlatformRoot(siteid, platformID);
			fileName = siteRoot + fileName;
			if (!isInsideDirectory(siteRoot, fileName) || !new File(fileName).exists()) {
				return;
			}
			// The map keys act as a set of paths, so a resource referenced many times is zipped
			// once.
			Mapx files = new Mapx();
			files.put(fileName, "Y");
			ResourceExtractor re = new ResourceExtractor(FileUtil.readText(fileName));
			re.extract();
			for (ResourceExtractor.ResourceLocation r : re.getLocations()) {
				String url = r.URL;
				boolean notContainsPrefix = true;

				// Collapses runs of slashes, so "css//a.css" becomes "css/a.css".
				url = url.replaceAll("\\/+", "/");
				// Links that are only a fragment or a query are skipped.
				if ((!url.startsWith("#")) && (!url.startsWith("?"))) {
					// The greedy pattern removes everything from the first "${" to the last "}",
					// so "${res}/css/a.css" becomes siteRoot plus "/css/a.css". That result is
					// then treated as already rooted.
					if (url.indexOf("${") >= 0) {
						url = siteRoot + url.replaceAll("\\$\\{.*\\}", "");
						notContainsPrefix = false;
					}
					// URLs containing a scheme separator are remote and are never added.
					if (url.indexOf("://") < 0) {
						// resolve relative resource paths against the template's directory
						File parent = new File(fileName).getParentFile();
						if (!url.startsWith("/")) {
							// Each "../" moves parent up one level and each "./" is dropped. For
							// example, "../img/a.png" used from template/news/x.html resolves to
							// template/img/a.png.
							while ((url.startsWith("../")) || (url.startsWith("./"))) {
								if (url.startsWith("../")) {
									url = url.substring(3);
									parent = parent.getParentFile();
								} else if (url.startsWith("./")) {
									url = url.substring(2);
								}
							}
						} else if (notContainsPrefix) {
							// A root-relative URL is resolved against the platform root instead of
							// the template's folder.
							url = siteRoot + url.substring(1);
							notContainsPrefix = false;
						}
						if (notContainsPrefix) {
							url = parent.getAbsolutePath() + "/" + url;
						}
						url = FileUtil.normalizePath(url);
						// Only existing regular files under the platform root are added to the
						// archive.
						if ((new File(url).exists()) && (new File(url).isFile()) && isInsideDirectory(siteRoot, url)) {
							files.put(url, "Y");
						}
					}
				}
			}
			// Binary mode and the download name are set before anything is written to the response
			// stream.
			za.setBinaryMode(true);
			fileName = "TemplateExport_" + DateUtil.toString(new Date(), "yyyyMMdd-HHmmss") + ".zip";
			IOUtil.setDownloadFileName(za.getRequest(), za.getResponse(), fileName);
			String[] arr = new String[files.size()];
			arr = (String[]) files.keySet().toArray(arr);
			ZipUtil.zipBatch(siteRoot, arr, za.getResponse().getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symlinks. It returns true when path equals
	 * base or lies below it. Requiring a trailing separator keeps "/data/site2" from matching the
	 * base "/data/site". An IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Overwrites the template file with one "history" backup's content. When the backup row is
	 * found, FileName and PlatformID are taken from that row.
	 */
	@Priv("ContentCore.TemplateMenu.Restore")
	public void restoreTemplate() {
		String fileName = ServletUtil.getChineseParameter("FileName");
		String id = $V("ID");
		String backupNo = $V("BackupNo");
		long siteid = SiteBL.getCurrentSite();
		if (StringUtil.isNotNull($V("SiteID")) && StringUtil.isDigit($V("SiteID"))) {
			siteid = Long.valueOf($V("SiteID")).longValue();
		}
		String platformID = $V("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		Q qb = new Q(
				"select PlatformID,FileName,Versions from BZCTemplate where ID= ? and FileName = ? and SiteID =? and PlatformID = ? and BackupMemo = ?  and BackupNo =? ",
				new Object[] { id, fileName, Long.valueOf(siteid), platformID, "history", backupNo });
		DataTable dt = qb.executeDataTable();
		String content = null;
		if (dt.getRowCount() > 0) {
			content = dt.get(0).getString("Versions");
			fileName = dt.get(0).getString("FileName");
			platformID = dt.get(0).getString("PlatformID");
		}
		String filename = PublishPlatformUtil.getPublishPlatformRoot(siteid, platformID) + fileName;
		try {
			FileUtil.writeText(filename, content);
			success(Lang.get("Contentcore.restoreSuccess"));
		} catch (Exception ex) {
			fail(Lang.get("Contentcore.restoreFail") + ex.getMessage());
		}
	}

	/**
	 * Creates a new template file from a fixed skeleton. SiteID, tempType and fileName are
	 * required, and the type must be registered. An empty tempName falls back to the type's item
	 * name.
	 */
	@Priv("ContentCore.TemplateMenu.Edit")
	public void add() {
		String fileName = $V("fileName");
		String filePath = $V("filePath");
		long siteID = $L("SiteID");
		String platformID = $V("PlatformID");
		String templateName = $V("tempName");
		String templateType = $V("tempType");
		if ((siteID == 0L) || (StringUtil.isEmpty(templateType)) || (StringUtil.isEmpty(fileName))) {
			fail(Lang.get("Contentcore.template.ParamsNotNull"));
			return;
		}
		ITemplateType itt = TemplateTypeService.getInstance().get(templateType);
		if (itt == null) {
			fail(Lang.get("Contentcore.template.ParamsNotNull"));
			return;
		}
		if (StringUtil.isEmpty(templateName)) {
			templateName = itt.getExtendItemName();
		}
		// An optional subfolder gets a trailing slash. For example, filePath "news" and fileName
		// "list" give siteRoot/template/news/list.template.html.
		if (StringUtil.isEmpty(filePath)) {
			filePath = "";
		} else {
			filePath = filePath + "/";
		}
		String siteRoot = SiteUtil.getSiteRoot(siteID, platformID);
		filePath = FileUtil.normalizePath(siteRoot + "/template/" + filePath);
		fileName = FileUtil.normalizePath(filePath + fileName + ".template.html");
		// Rejects names that resolve outside the template folder, such as "../x".
		if (!isInsideDirectory(siteRoot + "/template/", fileName)) {
			fail(Lang.get("Contentcore.template.ParamsNotNull"));
			return;
		}
		// An existing file is never overwritten; the call fails with a templateExist message.
		if (FileUtil.exists(fileName)) {
			fail(Lang.get("Contentcore.template.templateExist"));
			return;
		}
		// The five "?" placeholders are filled in order: type ID, config name, title, h1 heading
		// and the creation date in the last h3.
		StringFormat sf = new StringFormat(
				"<z:config type=\"?\" name=\"?\" />\n<html>\n<head>\n<meta\u00a0http-equiv=\"Content-Type\"\u00a0content=\"text/html;\u00a0charset=utf-8\">\n<title>?</title>\n</head><body>\n<h1>?</h1><h3></h3><h3>?</h3>\n</body>\n</html>");
		sf.add(new Object[] { itt.getExtendItemID(), templateName, templateName, templateName, new Date() });

		// The target folder is created first so the write below has a parent directory.
		if (!FileUtil.exists(filePath)) {
			FileUtil.mkdir(filePath);
		}
		if (FileUtil.writeText(fileName, sf.toString())) {
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			fail(Lang.get("Common.ExecuteFailed"));
		}
	}
}
