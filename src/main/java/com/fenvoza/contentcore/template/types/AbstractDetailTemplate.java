/*
 * Shared context building for content detail templates. getContext(dataID, ...) loads the content
 * row and returns null when it is not found; otherwise it creates the content object for its type
 * and delegates to getContext(content, ...). That method adds site and catalog variables and
 * publishes the content's value map both as "Content" and under the subclass's getVarPrefix name.
 * It then adds the link, logo and previous/next variables.
 */
package com.fenvoza.contentcore.template.types;

import com.fenvoza.contentcore.ContentCorePlugin;
import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.bl.ContentBL;
import com.fenvoza.contentcore.bl.PrevAndNextBL;
import com.fenvoza.contentcore.property.impl.FrontAppContextAddr;
import com.fenvoza.contentcore.resource.ResourceBL;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.template.TemplateContextUtil;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentUtil;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.staticize.template.ITemplateType;
import com.fenvoza.staticize.template.TemplateContext;

/*
 * 内容详情类模板的公共逻辑
 */
public abstract class AbstractDetailTemplate implements ITemplateType {

	public AbstractExecuteContext getContext(long dataID, boolean preview) {
		return getContext(dataID, null, preview);
	}

	/**
	 * 返回addDataVariable的变量前缀
	 * 
	 * @param contentData
	 *            内容DataMap
	 * @return 变量前缀
	 */
	public abstract String getVarPrefix(Mapx<String, Object> contentData);

	/**
	 * 按内容ID加载内容并构建上下文，内容不存在时返回null
	 */
	@Override
	public AbstractExecuteContext getContext(long dataID, String platformID, boolean preview) {
		ZCContent dao = new ZCContent();
		dao.setID(dataID);
		// A false result from fill is taken to mean no row matched, so the null return covers
		// missing content.
		if (dao.fill()) {
			IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
			IContent content = ct.newContent();
			content.loadWithDAO(dao, null);
			return getContext(content, platformID, preview);
		}
		return null;
	}

	public AbstractExecuteContext getContext(IContent content, String platformID, boolean preview) {
		AbstractExecuteContext context = new TemplateContext(ContentCorePlugin.getStaticizeContext());
		context.addDataVariable("PlatformID", platformID);
		context.setPreview(preview);
		ZCContent dao = content.getContentDAO();

		TemplateContextUtil.addSiteVariables(dao.getSiteID(), context);
		TemplateContextUtil.addCatalogVariables(dao.getCatalogID(), context);
		// HitCount is replaced with a counter snippet, and Name is copied from Title before the
		// map is registered, so both names carry these values.
		Mapx<String, Object> map = ContentBL.getContentValues(content);
		// 统计访问量
		map.put("HitCount", getHitCountJS(dao, context.isPreview()));
		map.put("Name", map.getString("Title"));
		context.addDataVariable("Content", map);
		// The same map is registered a second time under the prefix the subclass chooses from its
		// contents.
		context.addDataVariable(getVarPrefix(map), map);

		addOtherVariables(content, context);

		return context;
	}

	/**
	 * 访问量统计的JavaScript
	 * 
	 * @return HTML代码
	 */
	public static String getHitCountJS(ZCContent dao, boolean preview) {
		String prefix = FrontAppContextAddr.getValue(dao.getSiteID(), preview);
		StringBuilder sb = new StringBuilder();
		sb.append("<span id=\"hitcount").append(dao.getID()).append("\">");
		sb.append(dao.getHitCount()).append("</span><script>$.getScript(\"");
		sb.append(prefix).append("counter?Type=").append(dao.getContentTypeID());
		sb.append("&ID=").append(dao.getID()).append("&DomID=hitcount");
		sb.append(dao.getID()).append("\");</script>");
		return sb.toString();
	}

	/**
	 * Runs the BeforeContentPublish extension point with the content's catalog DAO and the
	 * context.
	 */
	public void beforeConentPublish(ZCContent dao, AbstractExecuteContext context) {
		ExtendManager.invoke("com.fenvoza.contentcore.BeforeContentPublish", new Object[] { CatalogUtil.getDAO(dao.getCatalogID()),
				context });
	}

	/**
	 * Reads back the "Content" map and adds Link to it, so it must run after that variable has
	 * been registered.
	 */
	private void addOtherVariables(IContent content, AbstractExecuteContext context) {
		// 其他必备变量，前后文，静态页链接及Logo
		String url = ContentUtil.getContentLink(content.getContentDAO(), context);
		Mapx<String, Object> map = context.evalMap("Content");
		map.put("Link", url);
		String platformID = PublishPlatformUtil.getPlatformID(context);
		String logoFile = map.getString("LogoFile");
		// Only a non-empty LogoFile is rewritten, first to a platform- and site-specific path and
		// then to an absolute URL.
		if (StringUtil.isNotNull(logoFile)) {
			logoFile = ContentBL.getLogoFilePath(logoFile, platformID, context.evalLong("Site.ID"));
			logoFile = ResourceBL.getAbsoluteURL(logoFile, context);
			map.put("LogoFile", logoFile);
		}
		PrevAndNextBL.addTemplateVariables(context, content, map);
	}

}
