/*
 * Builds the template engine context shared by the content system on first use, then hands the
 * same instance to every later caller. The first call fills a new context with the template types,
 * tags and source processors returned by their services' getAll. It then registers the
 * content-core template user manager and data reference identificator with TemplateService. The
 * getter is synchronized, so two concurrent first calls cannot build two contexts.
 */
package com.fenvoza.contentcore;

import com.fenvoza.contentcore.service.CMSSourceProcessorService;
import com.fenvoza.contentcore.service.CMSTagService;
import com.fenvoza.contentcore.service.TemplateTypeService;
import com.fenvoza.contentcore.template.ContentCoreDataReferenceIdentificator;
import com.fenvoza.contentcore.template.ContentCoreTemplateUserManager;
import com.fenvoza.contentcore.template.TemplateService;
import com.fenvoza.framework.extend.plugin.AbstractPlugin;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.template.ITemplateSourceProcessor;
import com.fenvoza.staticize.StaticizeContext;
import com.fenvoza.staticize.template.ITemplateType;

/**
 * 内容核心插件
 */
public class ContentCorePlugin extends AbstractPlugin {
	public static final String ID = "com.fenvoza.contentcore";

	/**
	 * Null until the first getStaticizeContext call; it is read and written only under that
	 * method's class lock.
	 */
	private static StaticizeContext staticizeContext;

	/**
	 * 内容系统共用的模板引擎上下文，首次调用时由模板类型、标签和模板源码处理器构建，并注册模板使用关系查询器和模板数据引用标识器
	 */
	public static synchronized StaticizeContext getStaticizeContext() {
		if (staticizeContext == null) {
			StaticizeContext context = new StaticizeContext();
			for (ITemplateType type : TemplateTypeService.getInstance().getAll()) {
				context.addTemplateType(type);
			}
			for (AbstractTag tag : CMSTagService.getInstance().getAll()) {
				context.addTag(tag);
			}
			for (ITemplateSourceProcessor processor : CMSSourceProcessorService.getInstance().getAll()) {
				context.addSourceProcessor(processor);
			}
			// The field is set only after all three loops finish, so an exception while filling
			// leaves it null and the next call builds the whole context again.
			staticizeContext = context;
			TemplateService.registerUserManager(new ContentCoreTemplateUserManager());
			TemplateService.registerDataReferenceIdentificator(new ContentCoreDataReferenceIdentificator());
		}
		return staticizeContext;
	}
}
