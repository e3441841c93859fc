/*
 * Scans one site for broken publishing output and stores each problem found as a ZCLinkCheckLog
 * row. check() takes a class-wide lock, deletes the site's old log rows and builds an HTTP client.
 * It then compiles templates, checks catalog directories and template settings, checks that
 * published content has its static file, and scans generated pages for links, which are resolved
 * on disk or, when outerFlag is set, probed over HTTP. The steps share state: checkCatalog fills
 * noCheckCatalog, which checkContent reads; preparePath fills pathMap, which checkFiles walks;
 * addLog buffers rows in logSet. The setters take effect only when called before check().
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.ContentCorePlugin;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.code.DetailNameRule;
import com.fenvoza.contentcore.property.impl.FrontAppContextAddr;
import com.fenvoza.contentcore.property.impl.PublishPlatform;
import com.fenvoza.contentcore.resource.ResourceExtractor;
import com.fenvoza.contentcore.resource.TemplateResourceProcessor;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.template.TemplateService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.CacheMapx;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.template.exception.TemplateCompileException;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCLinkCheckLog;
import com.fenvoza.schema.ZCTemplate;
import com.fenvoza.staticize.template.CMSTemplateCompiler;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.params.SyncBasicHttpParams;

public class LinkChecker {
	/**
	 * Static, so all instances share it and only one check runs at a time in the JVM; a second
	 * caller is not blocked but gets a finished task with a "running" message.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	private long siteID;
	/**
	 * When null, the whole site is checked; otherwise catalog and content queries are narrowed
	 * with likeRight on this inner code.
	 */
	private String catalogInnerCode;
	/**
	 * Keys are catalog ID followed directly by platform ID, e.g. catalog 12 on platform "pc" gives
	 * "12pc".
	 */
	private HashSet<String> noCheckCatalog = new HashSet<String>();
	private LongTimeTask task;
	private HashMap<String, String> templateErrorMap = new HashMap<String, String>();
	/**
	 * Platform IDs taken from the site's publish platform property, split on commas.
	 */
	private String[] platforms = null;
	/**
	 * Maps a directory path to its catalog; the site roots and their first-level directories go in
	 * with a null catalog.
	 */
	private Mapx<String, ZCCatalog> pathMap = new Mapx<String, ZCCatalog>();
	private DAOSet<ZCLinkCheckLog> logSet = new DAOSet<ZCLinkCheckLog>();
	/**
	 * URLs already handled in this run, held in a CacheMapx built with 10000; checkFile skips an
	 * absolute URL found here, so each one is probed once.
	 */
	private Mapx<String, Boolean> urlMap = new CacheMapx<String, Boolean>(10000);
	private boolean outerFlag;
	/**
	 * Created in check(); the URL status methods read its timeouts, so they depend on check()
	 * having built it.
	 */
	private HttpClient client = null;

	public LinkChecker(long siteID) {
		this.siteID = siteID;
		String platformProp = PublishPlatform.getValue(SiteUtil.getDAO(siteID).getConfigProps());
		this.platforms = StringUtil.splitEx(platformProp, ",");
	}

	public void check() {
		if (this.task == null) {
			this.task = LongTimeTask.createEmptyInstance();
		}
		// tryLock returns at once instead of waiting for the running check.
		if (!lock.tryLock()) {
			this.task.setPercent(100);
			this.task.setFinishedInfo("@{Contentcore.LinkCheck.TaskRunning}");
			return;
		}
		try {
			// Old rows are removed for the whole site, even when the run is limited to one
			// catalog.
			Q q = new Q().delete().from(new String[] { "ZCLinkCheckLog" })
					.where("SiteID", Long.valueOf(this.siteID));
			q.executeNoQuery();

			HttpParams httpParams = new SyncBasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			// 30-second connect and read timeouts, which the HTTPS check reuses.
			httpParams.setParameter("http.connection.timeout", Integer.valueOf(30000));
			httpParams.setParameter("http.socket.timeout", Integer.valueOf(30000));
			HttpProtocolParams.setUseExpectContinue(httpParams, false);
			HttpClientParams.setCookiePolicy(httpParams, "compatibility");
			this.client = new DefaultHttpClient(httpParams);

			this.task.setCurrentInfo("Checking template");
			checkTemplate();
			// Progress runs 0–1 for templates, 1–3 for catalogs, 4–20 for content and 20–100 for
			// page links.
			this.task.setPercent(1);

			this.task.setCurrentInfo("Checking catalog's directory");
			checkCatalog();
			this.task.setPercent(3);

			checkContent();

			checkFiles();

			// Reached only when every step completes. The finally block only releases connections
			// and the lock.
			this.logSet.insert();
		} finally {
			// The client is still null when an exception is thrown before it is created.
			if (this.client != null) {
				this.client.getConnectionManager().shutdown();
			}
			lock.unlock();
		}
	}

	/**
	 * Rescans each platform's template directory, then compiles every ZCTemplate of the site; a
	 * compile error is logged as TemplateError and a missing file as TemplateMiss, both with no
	 * catalog, and the path is kept in templateErrorMap.
	 */
	private void checkTemplate() {
		for (String p : this.platforms) {
			String siteRoot = SiteUtil.getSiteRoot(this.siteID, p);
			TemplateService.scan(new File(siteRoot + "template"), p);
		}
		DAOSet<ZCTemplate> set = new ZCTemplate().query(new Q().where("SiteID", Long.valueOf(this.siteID)));

		for (ZCTemplate t : set) {
			String siteRoot = SiteUtil.getSiteRoot(this.siteID, t.getPlatformID());
			String fileName = siteRoot + t.getFileName();
			try {
				CMSTemplateCompiler tc = new CMSTemplateCompiler(ContentCorePlugin.getStaticizeContext());
				tc.compile(fileName);
			} catch (TemplateCompileException e) {
				addLog(null, "TemplateError", t.getPlatformID(), e.getMessage());
				this.templateErrorMap.put(fileName, "");
			} catch (FileNotFoundException e) {
				addLog(null, "TemplateMiss", t.getPlatformID(), e.getMessage());
				this.templateErrorMap.put(fileName, "");
			}
		}
	}

	private void checkCatalog() {
		Q q = new Q().where("SiteID", Long.valueOf(this.siteID));
		if (this.catalogInnerCode != null) {
			q.and().likeRight("InnerCode", this.catalogInnerCode);
		}
		DAOSet<ZCCatalog> set = new ZCCatalog().fetch(q);

		for (ZCCatalog catalog : set) {
			// Catalogs that do not generate pages, or that are links, have no files to check.
			if (YesOrNo.isNo(catalog.getGenerateFlag()) || YesOrNo.isYes(catalog.getLinkFlag())
					|| "Link".equals(catalog.getType())) {
				continue;
			}
			for (String p : this.platforms) {
				IPublishPlatform pt = PublishPlatformService.getInstance().get(p);
				// Directory existence is checked only on platforms that require a detail or list
				// template.
				if ((pt.isDetailTemplateMandatory()) || (pt.isListTemplateMandatory())) {
					String siteRoot = SiteUtil.getSiteRoot(this.siteID, p);
					String path = siteRoot + CatalogUtil.getFullPath(catalog.getID());
					if (!new File(path).exists()) {
						// Marking the catalog and platform here makes checkContent skip its
						// content, so a missing directory is not reported again once per content
						// item.
						this.noCheckCatalog.add(new StringBuilder().append(catalog.getID()).append(p).toString());
						String detail = new StringBuilder().append(SiteUtil.getAlias(this.siteID, p)).append("/")
								.append(CatalogUtil.getFullPath(catalog.getID())).toString();
						addLog(catalog, "DirMiss", p, detail);
					}
				}

				String detailTemplate = PublishPlatformUtil.getCatalogDetailTemplate(catalog.getID(), p);
				if ((ObjectUtil.empty(detailTemplate)) && (pt.isDetailTemplateMandatory())) {
					this.noCheckCatalog.add(new StringBuilder().append(catalog.getID()).append(p).toString());
					// The catalog is excluded from content checks whenever the platform requires a
					// detail template, but the log row is written only if the content type also
					// requires one.
					if (ContentTypeService.getContentType(catalog.getContentType()).isDetailTemplateMandatory()) {
						String detail = Lang.get("Contentcore.Catalog.DetailTemplate", new Object[0]);
						addLog(catalog, "TemplateNotSet", p, detail);
					}
				}

				String listTemplate = PublishPlatformUtil.getCatalogListTemplate(catalog.getID(), p);
				// A missing list template is logged but does not exclude the catalog from the
				// content check.
				if ((ObjectUtil.empty(listTemplate)) && (pt.isListTemplateMandatory())) {
					String detail = Lang.get("Contentcore.Catalog.ListTemplate", new Object[0]);
					addLog(catalog, "TemplateNotSet", p, detail);
				}
			}
		}
	}

	/**
	 * Counts the published content in scope, then pages through it 100 rows at a time and logs
	 * ContentNoFile for each platform whose static file is absent.
	 */
	private void checkContent() {
		Q q = new Q().where("SiteID", Long.valueOf(this.siteID)).and().eq("Status", Integer.valueOf(ContentStatus.PUBLISHED));
		if (this.catalogInnerCode != null) {
			q.and().likeRight("CatalogInnerCode", this.catalogInnerCode);
		}
		int pageSize = 100;
		Q countQ = new Q("select count(1) from ZCContent", new Object[0]);
		countQ.addPart(q);
		int total = countQ.executeInt();
		
		// Runs ceil(total / 100) pages; total 250 gives pages 0, 1 and 2.
		for (int i = 0; i * pageSize < total; i++) {
			this.task.setCurrentInfo("Checking content's statical file:" + i + "/" + total);
			// Maps page i into the 4–20 range: with total 250 and i = 2, 4 + 200 / 250 × 16 =
			// 16.8, shown as 16.
			this.task.setPercent(new Double(4.0D + i * 1.0D * pageSize / total * 16.0D).intValue());

			DAOSet<ZCContent> set = new ZCContent().fetch(q, pageSize, i);
			for (ZCContent content : set) {
				ZCCatalog catalog = CatalogUtil.getDAO(content.getCatalogID());
				if (YesOrNo.isNo(catalog.getGenerateFlag())) {
					continue;
				}

				// Checks each platform the content is published to, skipping catalog and platform
				// pairs already flagged by checkCatalog.
				for (IPublishPlatform pt : PublishPlatformService.getUsedPublishPlatform(content)) {
					if (this.noCheckCatalog
							.contains(new StringBuilder().append(content.getCatalogID()).append(pt.getExtendItemID())
									.toString())) {
						continue;
					}
					String siteRoot = SiteUtil.getSiteRoot(this.siteID, pt.getExtendItemID());
					String fileName = DetailNameRule.getContentPath(content, pt.getExtendItemID());
					fileName = siteRoot + fileName;
					File f = new File(fileName);
					if (!f.exists()) {
						String detail = new StringBuilder()
								.append(content.getTitle()).append("(").append(content.getID()).append(")").toString();
						addLog(catalog, "ContentNoFile", pt.getExtendItemID(), detail);
					}
				}
			}
		}
	}

	/**
	 * Builds pathMap: with no catalog scope it adds each platform's site root and its direct
	 * subdirectories with a null catalog, then adds each generating catalog's directory on each
	 * platform; a later put with the same key replaces an earlier null.
	 */
	private void preparePath() {
		Q q = new Q().where("SiteID", Long.valueOf(this.siteID));
		if (this.catalogInnerCode == null) {
			for (String p : this.platforms) {
				String siteRoot = SiteUtil.getSiteRoot(this.siteID, p);

				this.pathMap.put(siteRoot, null);

				File dir = new File(siteRoot);

				if (dir.exists()) {
					for (File f : dir.listFiles())
						if (f.isDirectory())
							pathMap.put(FileUtil.normalizePath(f.getAbsolutePath()) + "/", null);
				}
			}
		} else {
			q.and().likeRight("InnerCode", this.catalogInnerCode);
		}
		DAOSet<ZCCatalog> set = new ZCCatalog().fetch(q);

		for (ZCCatalog catalog : set) {
			if (!(YesOrNo.isYes(catalog.getGenerateFlag()))) {
				continue;
			}

			for (String p : this.platforms) {
				String siteRoot = SiteUtil.getSiteRoot(this.siteID, p);
				String path = siteRoot + CatalogUtil.getFullPath(catalog.getID());
				pathMap.put(path, catalog);
			}
		}
	}

	/**
	 * Checks every directory in pathMap, mapping the loop index into 20–100; with 5 paths, the
	 * third (i = 2) shows 20 + 2 / 5 × 80 = 52.
	 */
	private void checkFiles() {
		preparePath();

		int i = 0;
		for (String path : this.pathMap.keySet()) {
			this.task.setCurrentInfo("Checking links:"+path);
			this.task.setPercent(new Double(20.0D + i * 1.0D / this.pathMap.size() * 80.0D).intValue());

			File dir = new File(path);
			checkDir(dir, this.pathMap.get(path));
			i++;
		}
	}

	/**
	 * Not recursive: only files directly in dir are checked, and deeper folders are covered only
	 * if they have their own pathMap entry.
	 */
	private void checkDir(File dir, ZCCatalog catalog) {
		if (!(dir.exists())) {
			return;
		}
		String name = dir.getName().toLowerCase();
		if (name.indexOf(".svn") >= 0) {
			return;
		}
		for (File f : dir.listFiles()) {
			if (f.isFile()) {
				checkFile(f, catalog);
			}
		}
	}

	private void checkFile(File f, ZCCatalog catalog) {
		String name = f.getName().toLowerCase();
		if (name.indexOf(".svn") >= 0) {
			return;
		}

		// Template source files are not published pages and are skipped.
		if (name.endsWith(".template.html")) {
			return;
		}
		String suffix = "." + FileUtil.getExtension(name);
		String siteRoot = SiteUtil.getSiteRoot(this.siteID);
		String fileName = FileUtil.normalizePath(f.getAbsolutePath());
		// Files under the default site root count as "pc"; for any other file, the characters from
		// the default root's length up to the next '/' become the platform ID, and siteRoot
		// switches to that platform's root.
		String platformID = "pc";
		if (!(fileName.startsWith(siteRoot))) {
			platformID = fileName.substring(siteRoot.length(), fileName.indexOf('/', siteRoot.length()));
			siteRoot = SiteUtil.getSiteRoot(this.siteID, platformID);
		}
		String previewPrefix = SiteUtil.getPreviewPrefix(this.siteID);
		// Only .htm, .html, .shtml and the platform's own page suffix are scanned.
		if (ObjectUtil.notIn(new Object[] { suffix, ".htm", ".html", ".shtml",
				PublishPlatformUtil.getSuffix(this.siteID, platformID) })) {
			return;
		}
		IPublishPlatform pt = PublishPlatformService.getInstance().get(platformID);
		if (!(pt.isNeedCheckLinkInFiles())) {
			return;
		}

		String txt = FileUtil.readText(f);
		ResourceExtractor re = new ResourceExtractor(txt);
		re.extract();
		for (ResourceExtractor.ResourceLocation r : re.getLocations()) {
			String url = r.URL;

			if (url.startsWith("#")) {
				continue;
			}
			// URLs without a scheme become file paths: a leading "/" is resolved against the
			// platform's site root, anything else against the page's own folder.
			if (url.indexOf("://") < 0) {
				if ((url.startsWith("javascript:")) || (url.startsWith("mailto:"))) {
					continue;
				}
				if (url.startsWith("/")) {
					url = siteRoot + url.substring(1);
				} else {
					url = TemplateResourceProcessor.rewritePath(url, f.getParentFile());
				}
			}
			// Anything still without ":/" is checked on disk. A query string or a fragment is cut
			// only when '?' or '#' is not the first character.
			if (!(url.contains(":/"))) {
				// E.g. "a.html?x=1" becomes "a.html" before the disk check.
				if (url.indexOf('?') > 0) {
					url = url.substring(0, url.indexOf('?'));
				}
				if (url.indexOf('#') > 0) {
					url = url.substring(0, url.indexOf('#'));
				}
				if (!(new File(url).exists())) {
					// The site root is cut from the page path, and from the URL only when it is
					// longer than the root, to keep the detail short.
					String detail = new StringBuilder().append("File=").append(fileName.substring(siteRoot.length()))
							.append("\n").toString();

					detail = new StringBuilder().append(detail).append("URL=")
							.append(url.length() <= siteRoot.length() ? url : url.substring(siteRoot.length()))
							.toString();

					addLog(catalog, "InnerMiss", platformID, detail);
				}
			} else {
				// With outerFlag off, absolute URLs are not checked at all, though they are still
				// added to urlMap.
				if (this.outerFlag) {
					if (this.urlMap.containsKey(url)) {
						continue;
					}
					// A published page must not link to the preview address, so such a link is
					// logged as InnerMiss rather than requested.
					if (url.startsWith(previewPrefix)) {
						String detail = new StringBuilder().append("File=")
								.append(fileName.substring(siteRoot.length())).append("\n").toString();
						detail = new StringBuilder()
								.append(detail)
								.append("Messsage="+ "Published file can't contains preview URL!").toString();
						detail = new StringBuilder().append(detail).append("\nURL=").append(url).toString();

						addLog(catalog, "InnerMiss", platformID, detail);
						continue;
					} else {
						try {
							int status = getURLStatus(url);
							// Any status below 400 counts as reachable; only 400 and above is
							// logged.
							if (status < 400) {
							} else {
								String detail = new StringBuilder().append("File=")
										.append(fileName.substring(siteRoot.length())).append("\n").toString();
								detail = new StringBuilder().append(detail).append("Status=").append(status)
										.toString();
								detail = new StringBuilder().append(detail).append("\nURL=").append(url).toString();

								addLog(catalog, "OuterMiss", platformID, detail);
							}
						} catch (Exception e) {
							String detail = new StringBuilder().append("File=")
									.append(fileName.substring(siteRoot.length())).append("\n").toString();
							detail = new StringBuilder().append(detail).append("URL=").append(url).toString();

							detail = new StringBuilder().append(detail).append("\nException=")
									.append(e.getMessage()).toString();

							addLog(catalog, "OuterMiss", platformID, detail);
						}
					}
				}
			}
			// Reached for each location not skipped by a continue, including links resolved on
			// disk.
			this.urlMap.put(url, Boolean.valueOf(true));
		}
	}

	/**
	 * Links under the site's front app context address are assumed to work and return 200 without
	 * a request; https goes through HttpsURLConnection, and anything else is sent a HEAD request
	 * whose status code is returned.
	 */
	public int getURLStatus(String url) throws Exception {
		String prefix = FrontAppContextAddr.getValue(this.siteID, false);

		if (url.startsWith(prefix)) {
			return 200;
		}

		// Compares the first eight characters case-insensitively.
		if (url.substring(0, 8).equalsIgnoreCase("https://")) {
			return getHttpsURLStatus(url);
		}

		// Each call opens its own client with the parameters (timeouts) of the configured field
		// client, and shuts it down afterwards.
		HttpClient client = new DefaultHttpClient(this.client.getParams());
		try {
			HttpHead head = new HttpHead();
			head.setURI(new URI(url));
			HttpResponse response = client.execute(head);
			return response.getStatusLine().getStatusCode();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends a HEAD request with the same connect and read timeouts as the HTTP client and returns
	 * the response code; the connection is closed in finally.
	 */
	private int getHttpsURLStatus(String url) throws Exception {
		HttpsURLConnection conn = null;
		try {
			URL _url = new URL(url);
			conn = (HttpsURLConnection) _url.openConnection();
			conn.setUseCaches(false);
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(this.client.getParams()));
			conn.setReadTimeout(HttpConnectionParams.getSoTimeout(this.client.getParams()));
			conn.connect();
			return conn.getResponseCode();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Each row gets a new ID from NoUtil, the current time and the current user, or "admin" when
	 * no user is set; with a null catalog the inner code is null.
	 */
	private void addLog(ZCCatalog catalog, String type, String platformID, String detail) {
		ZCLinkCheckLog log = new ZCLinkCheckLog();
		log.setID(NoUtil.getMaxID("ZCLinkCheckLogID", 100));
		log.setAddTime(new Date());
		log.setAddUser(User.getUserName());
		if (log.getAddUser() == null) {
			log.setAddUser("admin");
		}
		log.setCatalogInnerCode(catalog == null ? null : catalog.getInnerCode());
		log.setPlatformID(platformID);
		log.setSiteID(this.siteID);
		log.setType(type);
		log.setDetail(detail);
		this.logSet.add(log);
		// Writes in batches of 100; clearing after insert keeps rows from being written twice, and
		// check() writes the rest at the end.
		if (this.logSet.size() >= 100) {
			this.logSet.insert();
			this.logSet.clear();
		}
	}

	/**
	 * Turns on probing of absolute URLs over the network in checkFile.
	 */
	public void setOuterFlag(boolean outerFlag) {
		this.outerFlag = outerFlag;
	}

	public void setCatalogInnerCode(String catalogInnerCode) {
		this.catalogInnerCode = catalogInnerCode;
	}

	/**
	 * Without a task, check() makes an empty one so progress calls still work.
	 */
	public void setTask(LongTimeTask task) {
		this.task = task;
	}
}
