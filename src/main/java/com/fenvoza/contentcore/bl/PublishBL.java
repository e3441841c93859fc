/*
 * Renders site index, catalog and content detail pages from their templates and writes them as
 * files under each publishing platform's site directory. Every page goes through the same steps:
 * pick the template for the platform, build an execute context from the registered template type,
 * run it in render, and write the HTML in the global charset. Failures such as a missing template,
 * an unregistered type or a compile error do not throw. message logs them and adds them to Errorx,
 * and that page is skipped. publishContentRelative chains detail pages, ancestor catalogs and the
 * site index, and waits until the current transaction has committed.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.contentcore.ContentCorePlugin;
import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.code.DetailNameRule;
import com.fenvoza.contentcore.event.ContentPublish;
import com.fenvoza.contentcore.point.AfterCatalogPublish;
import com.fenvoza.contentcore.point.AfterContentPublishAction;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.template.TemplateContextUtil;
import com.fenvoza.contentcore.template.types.AbstractDetailTemplate;
import com.fenvoza.contentcore.template.types.CatalogIndexTemplate;
import com.fenvoza.contentcore.template.types.SiteIndexTemplate;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.collection.Executor;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.template.TemplateWriter;
import com.fenvoza.framework.template.exception.TemplateCompileException;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.NumberUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.service.EventTypeService;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCPlatformProperty;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.staticize.template.ITemplateType;
import com.fenvoza.staticize.template.TemplateInstance;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;

/**
 * 静态发布：以站点、栏目、内容上设置的模板生成页面，写到发布平台的站点目录下。<br>
 * 站点首页为 index+后缀；栏目页在栏目目录下，第1页列表页为 list+后缀，第n页为 list_n+后缀，没有栏目首页模板时第1页列表页也作为
 * index+后缀；内容详细页的路径见DetailNameRule。不带发布平台的方法经站点使用的各发布平台（IPublishPlatform）回到带平台的方法。
 */
public class PublishBL {

	/**
	 * 发布消息：记入日志，并作为错误信息交给调用者
	 */
	public static void message(String msg, String platformID) {
		// The platform prefix tells apart the same failure on several platforms; for example,
		// platform pc and msg X give "[pc] X".
		String text = "[" + platformID + "] " + msg;
		LogUtil.warn(text);
		Errorx.addError(text);
	}

	/**
	 * 在站点使用的各发布平台上发布站点首页
	 */
	public static void publishSiteIndex(ZCSite site) {
		// Each platform decides how to publish, and a site that uses no platform publishes
		// nothing.
		for (IPublishPlatform pt : PublishPlatformService.getUsedPublishPlatform(site.getID())) {
			pt.publishSiteIndex(site);
		}
	}

	/**
	 * 在发布平台上发布站点首页
	 */
	public static void publishSiteIndex(ZCSite site, String platformID) {
		String name = "站点“" + site.getName() + "”的首页";
		String template = PublishPlatformUtil.getSiteIndexTemplate(site.getID(), platformID);
		// preview is false because this context is for static output.
		AbstractExecuteContext context = getContext(SiteIndexTemplate.ID, site.getID(), platformID, false);
		String html = render(site.getID(), platformID, template, context, name);
		// When render fails, no file is written and no publish log is added, so any index file
		// already on disk stays as it was.
		if (html != null) {
			// The file is the platform root followed by index and the platform suffix, for example
			// index.shtml when the suffix is .shtml.
			String file = PublishPlatformUtil.getPublishPlatformRoot(site.getID(), platformID) + "index"
					+ PublishPlatformUtil.getSuffix(site.getID(), platformID);
			write(file, html);
			PublishLogBL.addSiteIndexPublishLog(site, platformID, file);
		}
	}

	/**
	 * 在发布平台上发布栏目的首页和列表页。不生成静态页的栏目（GenerateFlag不为Y）以动态地址访问，不发布。
	 * 
	 * @param afterContentChange
	 *            因内容变化而发布，此时删除超出新页数的旧列表页
	 */
	public static void publishCatalogIndexAndList(ZCCatalog catalog, boolean afterContentChange, String platformID) {
		// Checked before anything else, so a catalog that is not generated produces no messages,
		// files, publish log or AfterCatalogPublish call.
		if (!YesOrNo.isYes(catalog.getGenerateFlag())) {
			return;
		}
		String name = "栏目“" + catalog.getName() + "”";
		String indexTemplate = getCatalogIndexTemplate(catalog, platformID);
		String listTemplate = PublishPlatformUtil.getCatalogListTemplate(catalog.getID(), platformID);
		// Either template alone is enough; when both are empty, nothing is written and no publish
		// log is added.
		if (StringUtil.isEmpty(indexTemplate) && StringUtil.isEmpty(listTemplate)) {
			message(name + "未设置首页模板和列表页模板", platformID);
			return;
		}
		// 与栏目链接（CatalogUtil.getPublishedURL）所用的后缀一致
		String suffix = CatalogUtil.getProperty(catalog.getID(), "StaticFileType", true);
		// All pages of this catalog are written into this one folder: the platform root plus the
		// catalog's full path.
		String dir = PublishPlatformUtil.getPublishPlatformRoot(catalog.getSiteID(), platformID)
				+ CatalogUtil.getFullPath(catalog.getID());
		if (StringUtil.isNotEmpty(indexTemplate)) {
			// Null paging makes renderCatalog use the catalog index template type with no paging
			// variables.
			String html = renderCatalog(catalog, platformID, indexTemplate, null, 0, false, false);
			// A failed index render is skipped, but the list pages are still tried.
			if (html != null) {
				write(dir + "index" + suffix, html);
			}
		}
		if (StringUtil.isNotEmpty(listTemplate)) {
			// paging is {total, pageSize, pageCount}. pageCount is at least 1, so a catalog with
			// no published content still gets a first list page.
			int[] paging = getListPaging(catalog, platformID);
			int pageCount = paging[2];
			// For example, 45 published items at 20 per page give 3 pages: list, list_2 and
			// list_3.
			for (int i = 0; i < pageCount; i++) {
				String html = renderCatalog(catalog, platformID, listTemplate, paging, i, false, false);
				// Stops at the first page that fails to render, and no later page is attempted.
				if (html == null) {
					break;
				}
				write(dir + getListFileName(i) + suffix, html);
				// With no catalog index template, the first list page is also written as index, so
				// the directory still has an index file.
				if (i == 0 && StringUtil.isEmpty(indexTemplate)) {
					write(dir + "index" + suffix, html);
				}
			}
			// Runs only after content changes and deletes list files from the new page count
			// upward until one is missing. For example, going from 5 pages to 3 removes list_4 and
			// list_5, and the loop ends at list_6. pageCount is at least 1, so list itself is
			// never deleted.
			for (int i = pageCount; afterContentChange && FileUtil.exists(dir + getListFileName(i) + suffix); i++) {
				FileUtil.delete(dir + getListFileName(i) + suffix);
			}
		}
		// The publish log and the AfterCatalogPublish extension point run even when some pages
		// failed to render.
		PublishLogBL.addCatalogPublishLog(catalog, platformID, dir);
		ExtendManager.invoke(AfterCatalogPublish.ExtendPointID, catalog, platformID);
	}

	/**
	 * 在发布平台上发布内容的详细页。标题链接、不生成静态页的栏目中的内容及没有详细页模板类型的内容类型没有详细页。
	 * 
	 * @return 详细页未能生成（原因见message）时为false
	 */
	public static boolean publishContent(IContent content, String platformID) {
		ZCContent dao = content.getContentDAO();
		ZCCatalog catalog = CatalogUtil.getDAO(dao.getCatalogID());
		IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
		// Content with no detail page counts as success, so publishCatalogContents still marks it
		// published.
		if (catalog == null || !YesOrNo.isYes(catalog.getGenerateFlag()) || content.isLink()
				|| ct.getDetailTemplateTypeID() == null) {
			return true;
		}
		String name = "内容“" + content.getTitle() + "”";
		// pc平台上内容可指定自己的模板
		String template = "pc".equals(platformID) && YesOrNo.isYes(dao.getTemplateFlag()) && StringUtil.isNotEmpty(dao.getTemplate())
				? dao.getTemplate() : PublishPlatformUtil.getCatalogDetailTemplate(catalog.getID(), platformID);
		// The template type comes from the content type's detail template type ID, not from the
		// template file.
		ITemplateType type = ContentCorePlugin.getStaticizeContext().getTemplateType(ct.getDetailTemplateTypeID());
		AbstractExecuteContext context = null;
		// Detail template types get the content object and can adjust the row and the context
		// before rendering. Other registered types build the context from the content ID alone. An
		// unregistered type leaves context null, and render reports that.
		if (type instanceof AbstractDetailTemplate) {
			AbstractDetailTemplate dt = (AbstractDetailTemplate) type;
			context = dt.getContext(content, platformID, false);
			dt.beforeConentPublish(dao, context);
		} else if (type != null) {
			context = type.getContext(content.getID(), platformID, false);
		}
		String html = render(catalog.getSiteID(), platformID, template, context, name);
		if (html != null) {
			// The path under the platform root comes from DetailNameRule for this row and
			// platform.
			String file = PublishPlatformUtil.getPublishPlatformRoot(catalog.getSiteID(), platformID)
					+ DetailNameRule.getContentPath(dao, platformID);
			write(file, html);
			PublishLogBL.addContentPublishLog(content, platformID, file);
		}
		// false means render failed and added a message; no file was written.
		return html != null;
	}

	/**
	 * 发布内容及与之相关的页面：已发布内容在其各发布平台上的详细页，所在栏目及上级栏目的页面，站点首页。
	 * 当前请求的事务中还有未提交的操作时（调用者在提交前调用），在该事务提交后发布，页面反映提交后的内容。
	 */
	public static void publishContentRelative(final IContent content) {
		Transaction trans = Current.getTransaction();
		// While the request's transaction still has pending work, publishing now would read data
		// from before the commit. The method therefore registers itself as an executor and
		// returns, and publishing happens when that executor re-enters the method.
		if (!trans.isEmpty()) {
			trans.addExecutor(new Executor() {
				@Override
				public boolean execute() {
					publishContentRelative(content);
					return true;
				}
			});
			return;
		}
		// Detail pages and the ContentPublish event happen only for published content. Catalogs
		// and the site index are republished in every case, so, for example, after an offline the
		// lists stop showing the item.
		if (content.getStatus() == ContentStatus.PUBLISHED) {
			for (IPublishPlatform pt : PublishPlatformService.getUsedPublishPlatform(content.getContentDAO())) {
				pt.publishContent(content);
			}
			EventTypeService.put(ContentPublish.ID, content);
		}
		// The catalog type of each catalog returned here publishes it with afterContentChange
		// true, the flag publishCatalogIndexAndList uses to delete list pages beyond the new
		// count.
		for (ZCCatalog catalog : CatalogUtil.getParentsByID(new DAOSet<ZCCatalog>(), content.getCatalogID())) {
			ICatalogType ct = CatalogUtil.getCatalogType(catalog);
			ct.publish(catalog, true);
		}
		// The site index is published last, after the catalogs.
		publishSiteIndex(SiteUtil.getDAO(content.getSiteID()));
	}

	/**
	 * 发布栏目下的内容的详细页。待发布的内容在详细页生成后状态改为已发布，首次发布的内容加入全文检索；详细页未能生成的内容状态不变。
	 * 
	 * @param status
	 *            只发布该状态（待发布20或已发布30）的内容，小于0时发布两种状态的内容
	 * @param task
	 *            接收进度信息的任务
	 * @return 发布的内容数
	 */
	public static int publishCatalogContents(ZCCatalog catalog, int status, LongTimeTask task) {
		// Selects to-publish and published rows whose downline date has not passed; a null
		// DownlineDate never expires.
		Q q = new Q("where CatalogID=? and Status in (?,?) and (DownlineDate is null or DownlineDate>?)", catalog.getID(),
				ContentStatus.TOPUBLISH, ContentStatus.PUBLISHED, new Date());
		// A status of 20 or 30 narrows the selection to that status. Any other non-negative value
		// matches nothing, because the base clause already limits Status to those two.
		if (status >= 0) {
			q.append(" and Status=?", status);
		}
		// Rows are published in ascending ID order.
		DAOSet<ZCContent> set = new ZCContent().query(q.append(" order by ID"));
		int count = 0;
		for (ZCContent dao : set) {
			List<IPublishPlatform> platforms = PublishPlatformService.getUsedPublishPlatform(dao);
			// A row with no publishing platform is skipped with no status change and is not
			// counted.
			if (platforms.isEmpty()) {
				continue;
			}
			// The progress shows count+1 over set.size(). Skipped or failed rows do not advance
			// count, so after skips the last number shown can be below the total.
			task.setCurrentInfo("正在发布栏目“" + catalog.getName() + "”的内容（" + (count + 1) + "/" + set.size() + "）："
					+ dao.getTitle());
			// For a row that is still waiting, the status and a missing publish date are set
			// before the content is loaded, so the rendered page already shows it as published.
			boolean first = dao.getStatus() != ContentStatus.PUBLISHED;
			if (first) {
				dao.setStatus(ContentStatus.PUBLISHED);
				if (dao.getPublishDate() == null) {
					dao.setPublishDate(new Date());
				}
			}
			IContent content = ContentBL.loadContent(dao);
			boolean written = true;
			for (IPublishPlatform pt : platforms) {
				// publishContent is called before && so that every platform is tried even after
				// one fails; written stays true only if all succeeded.
				written = publishContent(content, pt.getExtendItemID()) && written;
			}
			// If any platform failed, the row is never updated, so the status change made in
			// memory is dropped and the content stays to-publish for a later run.
			if (!written) {
				continue;
			}
			// Only rows published for the first time are saved, indexed, passed to
			// AfterContentPublishAction and logged; rows already published are only rendered
			// again.
			if (first) {
				dao.update();
				ContentBL.createContentIndex(content);
				ExtendManager.invoke(AfterContentPublishAction.ExtendPointID, content);
				ContentLogBL.success(content, "publish", "@{Common.ExecuteSuccess}");
			}
			EventTypeService.put(ContentPublish.ID, content);
			count++;
		}
		// The count of rows whose pages were written on every platform they use.
		return count;
	}

	/**
	 * 预览或动态访问时栏目页面的HTML：有栏目首页模板时第1页为首页，其余为列表页
	 * 
	 * @param pageIndex
	 *            页码，从0开始
	 * @return 页面HTML，没有模板或生成失败时为null（原因见message）
	 */
	public static String getCatalogPage(ZCCatalog catalog, String platformID, int pageIndex, boolean interactive) {
		String indexTemplate = getCatalogIndexTemplate(catalog, platformID);
		// A pageIndex of 0 or below with an index template gives the index page. preview is the
		// opposite of interactive, so exactly one of the two is on.
		if (pageIndex <= 0 && StringUtil.isNotEmpty(indexTemplate)) {
			return renderCatalog(catalog, platformID, indexTemplate, null, 0, !interactive, interactive);
		}
		String listTemplate = PublishPlatformUtil.getCatalogListTemplate(catalog.getID(), platformID);
		if (StringUtil.isEmpty(listTemplate)) {
			message("栏目“" + catalog.getName() + "”未设置列表页模板", platformID);
			return null;
		}
		// For example, pageIndex 2 renders the third list page; a negative index with no index
		// template falls back to page 0.
		return renderCatalog(catalog, platformID, listTemplate, getListPaging(catalog, platformID), Math.max(pageIndex, 0),
				!interactive, interactive);
	}

	/**
	 * 栏目在发布平台下的首页模板：pc平台的在栏目上，其他平台的在栏目的平台设置中
	 */
	private static String getCatalogIndexTemplate(ZCCatalog catalog, String platformID) {
		if ("pc".equalsIgnoreCase(platformID)) {
			return catalog.getIndexTemplate();
		}
		// A platform with no property row for this catalog gives null, which callers treat as
		// having no index template.
		ZCPlatformProperty p = PublishPlatformUtil.getPlatformProperty(catalog.getSiteID(), platformID, catalog.getID());
		return p == null ? null : p.getIndexTemplate();
	}

	/**
	 * 栏目列表的分页：{列出的内容数, 每页内容数, 页数}。每页内容数和最大页数取自栏目（其他平台取栏目的平台设置），
	 * 每页内容数未设置时为20，最大页数小于等于0时不限。
	 */
	private static int[] getListPaging(ZCCatalog catalog, String platformID) {
		// The catalog's own values are the defaults. On other platforms they are replaced only by
		// property strings that parse as long.
		long pageSize = catalog.getListPageSize();
		long maxPage = catalog.getListMaxPage();
		if (!"pc".equalsIgnoreCase(platformID)) {
			String size = PublishPlatformUtil.getProperty(catalog.getSiteID(), (int) catalog.getID(), "ListPageSize", platformID);
			String max = PublishPlatformUtil.getProperty(catalog.getSiteID(), (int) catalog.getID(), "ListMaxPage", platformID);
			pageSize = NumberUtil.isLong(size) ? Long.parseLong(size) : pageSize;
			maxPage = NumberUtil.isLong(max) ? Long.parseLong(max) : maxPage;
		}
		// A size of zero or less becomes 20, which also keeps the division below from dividing by
		// zero.
		if (pageSize <= 0) {
			pageSize = 20;
		}
		// Counts only the published rows of this one catalog.
		int total = new Q("select count(*) from ZCContent where CatalogID=? and Status=?", catalog.getID(),
				ContentStatus.PUBLISHED).executeInt();
		// For example, 130 published items at 20 per page with a maximum of 5 pages: total is cut
		// to 100, giving 5 pages.
		if (maxPage > 0) {
			total = (int) Math.min(total, maxPage * pageSize);
		}
		// Ceiling division with a floor of 1: 0 items give 1 page, and 41 items at 20 per page
		// give (41+19)/20 = 3.
		int pageCount = (int) Math.max(1, (total + pageSize - 1) / pageSize);
		// total is the capped count that list templates receive as Total.
		return new int[] { total, (int) pageSize, pageCount };
	}

	private static String getListFileName(int pageIndex) {
		// Page 0 is list and page n is list_(n+1); for example, index 2 gives list_3.
		return pageIndex == 0 ? "list" : "list_" + (pageIndex + 1);
	}

	/**
	 * 生成栏目页面：paging为null时是栏目首页，否则是第pageIndex页（从0开始）列表页，上下文中加入Total、PageSize、PageIndex
	 * 
	 * @param paging
	 *            getListPaging()的结果
	 */
	private static String renderCatalog(ZCCatalog catalog, String platformID, String template, int[] paging, int pageIndex,
			boolean preview, boolean interactive) {
		// Index pages use the catalog index template type. List pages use the list template type
		// of the catalog's content type, which may be null and then yields a null context.
		String typeID = CatalogIndexTemplate.ID;
		String name = "栏目“" + catalog.getName() + "”的首页";
		if (paging != null) {
			typeID = ContentTypeService.getContentType(catalog.getContentType()).getListTemplateTypeID();
			name = "栏目“" + catalog.getName() + "”的第" + (pageIndex + 1) + "页列表页";
		}
		AbstractExecuteContext context = getContext(typeID, catalog.getID(), platformID, preview);
		// Paging variables are added only for list pages, and PageIndex is zero-based, so the
		// third page gets 2.
		if (context != null && paging != null) {
			context.addDataVariable("Total", paging[0]);
			context.addDataVariable("PageSize", paging[1]);
			context.addDataVariable("PageIndex", pageIndex);
		}
		if (context != null && interactive) {
			// 动态页面以站点网址为前缀，站点和栏目变量按动态方式重新加入
			context.setInteractive(true);
			TemplateContextUtil.addSiteVariables(catalog.getSiteID(), context);
			TemplateContextUtil.addCatalogVariables(catalog.getID(), context);
		}
		return render(catalog.getSiteID(), platformID, template, context, name);
	}

	/**
	 * 模板类型为数据构建的上下文，模板类型未注册时为null
	 */
	private static AbstractExecuteContext getContext(String typeID, long dataID, String platformID, boolean preview) {
		// A null type ID short-circuits, so a content type without a list template type gives a
		// null context, which render reports as unregistered.
		ITemplateType type = typeID == null ? null : ContentCorePlugin.getStaticizeContext().getTemplateType(typeID);
		return type == null ? null : type.getContext(dataID, platformID, preview);
	}

	/**
	 * 以上下文执行模板（相对于发布平台站点目录的路径），返回生成的HTML；模板未设置、不存在、有误或模板类型未注册时以message报告并返回null
	 */
	private static String render(long siteID, String platformID, String template, AbstractExecuteContext context, String name) {
		// The checks run in this order: empty template, then null context, then file lookup and
		// compile. Each of these failures adds a message and returns null; any other exception
		// propagates to the caller.
		if (StringUtil.isEmpty(template)) {
			message(Lang.get("Contentcore.SetTemplateFirst") + "：" + name, platformID);
			return null;
		}
		if (context == null) {
			message(name + "的模板类型未注册", platformID);
			return null;
		}
		try {
			// The stored template path is joined to the platform root before the lookup.
			TemplateInstance ti = ContentCorePlugin.getStaticizeContext().getTemplateManager()
					.find(PublishPlatformUtil.getPublishPlatformRoot(siteID, platformID) + template);
			TemplateWriter writer = new TemplateWriter();
			// The context and the writer are set before execute, and the page text is taken from
			// the writer afterwards.
			ti.setContext(context);
			ti.setWriter(writer);
			ti.execute();
			return writer.getResult();
		} catch (FileNotFoundException e) {
			message(name + "的模板不存在：" + template, platformID);
		} catch (TemplateCompileException e) {
			message(name + "的模板有误：" + e.getMessage(), platformID);
		}
		return null;
	}

	private static void write(String file, String html) {
		FileUtil.writeText(file, html, Config.getGlobalCharset());
	}
}
