/*
 * Fills a template execution context with site, catalog and global variables before rendering.
 * addSiteVariables settles the platform ID, builds the Site map and then adds the preview or
 * publish globals, which read Site.ID and set Prefix. addCatalogVariables builds the Catalog map
 * and its Link from that Prefix, so it needs addSiteVariables to run first on the same context.
 * Site and catalog property defaults fill only keys that stored values leave unset.
 */
package com.fenvoza.contentcore.template;

import com.fenvoza.contentcore.ICoreURLModifier;
import com.fenvoza.contentcore.IProperty;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.property.PropertyService;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.property.impl.FrontAppContextAddr;
import com.fenvoza.contentcore.resource.ResourceBL;
import com.fenvoza.contentcore.service.CoreURLModifierService;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ContentCoreCache;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.template.AbstractExecuteContext;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCInteractiveTemplate;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZCSiteConfig;

/**
 * 模板系统上下文添加工具类
 */
public class TemplateContextUtil {

	/**
	 * Called only at the end of addSiteVariables, after Site is in the context, because both
	 * branches read Site values.
	 */
	private static void addGlobalVariables(AbstractExecuteContext context) {
		if (context.isPreview()) {
			addPreviewVariables(context);
		} else {
			addPublishVariables(context);
		}
	}

	private static void addPreviewVariables(AbstractExecuteContext context) {
		long siteID = context.evalLong("Site.ID");
		String siteAlias = SiteUtil.getAlias(siteID, context.eval("PlatformID"));
		// Preview pages use a context-path prefix built from the site alias, rather than the
		// published site URL.
		context.addDataVariable("Prefix", Config.getContextPath() + "preview/" + siteAlias + "/");

		context.addDataVariable("FrontAppContext", Config.getContextPath());

		if (context.isPreview()) {
			Mapx<String, Object> map = context.evalMap("Site");
			if (map != null) {
				String url = Config.getContextPath() + "site/preview?ID=" + siteID;
				map.put("Link", url);
			}
			map = context.evalMap("Catalog");
			if (map != null) {
				long catalogID = map.getLong("ID");
				String url = Config.getContextPath() + "catalog/preview?ID=" + catalogID;
				map.put("Link", url);
			}
		}
		context.addDataVariable("Config", Config.getMapx());
	}

	private static void addPublishVariables(AbstractExecuteContext context) {
		String siteURL = context.eval("Site.URL");
		String platformID = context.eval("PlatformID");

		// Platforms other than pc replace the site URL with that platform's publish URL.
		if ((StringUtil.isNotNull(platformID)) && (!"pc".equals(platformID))) {
			siteURL = PublishPlatformService.getInstance().get(platformID).getSitePublishUrl(Long
					.valueOf(context.eval("Site.ID")));
		}

		if ((StringUtil.isNotEmpty(siteURL)) && (!siteURL.endsWith("/"))) {
			siteURL += "/";
		}

		// Only a non-pc platform turns a null URL into an empty string; on pc a null URL stays
		// null.
		if ((siteURL == null) && (!"pc".equals(platformID))) {
			siteURL = "";
		}
		// Interactive pages get the full site URL as Prefix, for example "a/b" becomes "a/b/";
		// static pages get the root-relative "/".
		if (context.isInteractive())
			context.addDataVariable("Prefix", siteURL);
		else {
			context.addDataVariable("Prefix", "/");
		}

		String fac = FrontAppContextAddr.getValue(context.evalLong("Site.ID"), context.isPreview());
		context.addDataVariable("FrontAppContext", fac);

		context.addDataVariable("IsPreview", Boolean.valueOf(context.isPreview()));
		context.addDataVariable("IsInteractive", Boolean.valueOf(context.isInteractive()));
		if (!context.isPreview()) {
			Mapx<String, Object> map = context.evalMap("Site");
			if (map != null) {
				map.put("URL", siteURL);
				// Link reuses the Prefix just set, so on static pages it is "/".
				map.put("Link", context.eval("Prefix"));
			}
		}
	}

	/**
	 * PlatformID is resolved first from the context, then from Request.PlatformID, then defaults
	 * to "pc", and it is stored even if the site is missing.
	 */
	public static void addSiteVariables(long siteID, AbstractExecuteContext context) {
		String platformID = context.eval("PlatformID");
		if (StringUtil.isNull(platformID)) {
			platformID = context.eval("Request.PlatformID");
		}
		if (StringUtil.isNull(platformID)) {
			platformID = "pc";
		}
		context.addRootVariable("PlatformID", platformID);

		ZCSite site = SiteUtil.getDAO(siteID);
		if (site == null) {
			return;
		}

		Mapx<String, Object> map = site.toCaseIgnoreMapx();
		// Stored config properties overwrite plain site fields with the same key, and declared
		// site properties only add defaults for keys still missing.
		map.putAll(PropertyUtil.parse(site.getConfigProps()));
		for (IProperty p : PropertyService.getSiteProperties()) {
			if (!map.containsKey(p.getExtendItemID())) {
				map.put(p.getExtendItemID(), p.defaultValue());
			}

		}

		DAOSet<ZCInteractiveTemplate> set = ContentCoreCache.getInteractiveTemplates(site.getID());
		for (ZCInteractiveTemplate it : set) {
			// Only interactive templates for the current platform are added, each keyed by its
			// code.
			if (platformID.equals(it.getPlatformID())) {
				map.put(it.getCode(), it.getTemplate());
			}
		}

		String siteURL = site.getURL();
		if ((StringUtil.isNotNull(platformID)) && (!"pc".equals(platformID))) {
			IPublishPlatform platform = PublishPlatformService.getInstance()
					.get(platformID);
			siteURL = platform.getSitePublishUrl(Long.valueOf(siteID));

			// A non-pc platform without a site URL records an error and returns before Site or any
			// global variable is added.
			if (StringUtil.isEmpty(siteURL)) {
				Errorx.addError(Lang.get("Contentcore.PublishPlatform.SiteUrlNotNull",
						new Object[] { platform.getExtendItemName() }));
				return;
			}
		}

		if (siteURL != null && !siteURL.endsWith("/")) {
			siteURL += "/";
		}
		map.put("URL", siteURL);

		map.put("InteractiveIncludeTemplate", "template/include.template.html");
		map.put("InteractiveHeaderTemplate", "template/header.template.html");
		map.put("InteractiveFooterTemplate", "template/footer.template.html");

		DAOSet<ZCSiteConfig> configSet = ContentCoreCache.getSiteConfigSet(siteID);
		if (configSet != null) {
			for (ZCSiteConfig sc : configSet) {
				// Each site config entry is keyed with a "Config_" prefix, for example code
				// "Theme" becomes "Config_Theme".
				String configCode = "Config_" + sc.getCode();
				String configValue = sc.getValue();
				map.put(configCode, configValue);
			}
		}

		String frontAppContextAddr = FrontAppContextAddr.getValue(siteID, context.isPreview());

		// The hit-count values are ready-made HTML snippets: a span plus a script that loads the
		// site counter from the front-app address into that span.
		map.put("TotalHitCount",
				"\n<span id=_fenvoza_totalhitcount />\n<script src=\"" + frontAppContextAddr
						+ "counter/site?Type=Total&SiteID=" + siteID
						+ "&DomID=_fenvoza_totalhitcount&VarName=_fenvoza_totalhitcount\" "
						+ "type=\"text/javascript\"></script>\n");
		map.put("TodayHitCount",
				"\n<span id=_fenvoza_todayhitcount />\n<script src=\"" + frontAppContextAddr
						+ "counter/site?Type=today&SiteID=" + siteID
						+ "&DomID=_fenvoza_todayhitcount&VarName=_fenvoza_todayhitcount\" "
						+ "type=\"text/javascript\"></script>\n");

		context.setLanguage(site.getLanguage());
		// The language and current context are set before Site is added and the global variables
		// are computed.
		Current.setExecuteContext(context);
		context.addDataVariable("Site", map);

		addGlobalVariables(context);

		// Runs after the global variables, so the context handed to ResourceBL already holds
		// Prefix and FrontAppContext.
		String logo = site.getLogoFile();
		if (ObjectUtil.notEmpty(logo)) {
			logo = ResourceBL.getAbsoluteURL(logo, context);
			map.put("LogoFile", logo);
		}
	}

	public static void addCatalogVariables(long catalogID, AbstractExecuteContext context) {
		String platformID = PublishPlatformUtil.getPlatformID(context);
		ZCCatalog catalog = CatalogUtil.getDAO(catalogID);

		if (catalog == null) {
			return;
		}

		// The catalog is wrapped in a one-row table so its properties and extension data can be
		// added as extra columns before row 0 becomes the Catalog map.
		DAOSet<ZCCatalog> set = new DAOSet();
		set.add(catalog);
		DataTable dt = set.toDataTable();
		Mapx<String, String> props = PropertyUtil.parse(catalog.getConfigProps());
		// Declared properties for the catalog's content type add defaults only for keys not in the
		// stored config.
		for (IProperty p : PropertyService.getCatalogProperties(catalog.getContentType())) {
			if (!props.containsKey(p.getExtendItemID())) {
				props.put(p.getExtendItemID(), p.defaultValue());
			}

		}

		for (String key : props.keySet()) {
			dt.insertColumn(key, props.getString(key));
		}

		// Extensions registered at this point may change the table before it is turned into a map.
		ExtendManager.invoke("com.fenvoza.contentcore.AddCatalogExtendData", new Object[] { dt });

		Mapx<String, Object> map = dt.get(0).toCaseIgnoreMapx();
		context.addDataVariable("Catalog", map);

		// The link is built from the Prefix set earlier by addSiteVariables.
		String url = CatalogUtil.getPublishedURL(context.eval("Prefix"), catalog, platformID);
		map.put("Link", url);

		// Each URL modifier that does not pass this catalog may reset the prefix on the context.
		for (ICoreURLModifier um : CoreURLModifierService.getInstance().getAll()) {
			if (!um.pass(catalog)) {
				um.setPrefix(context);
			}
		}

		String logo = catalog.getLogoFile();
		if (ObjectUtil.notEmpty(logo)) {
			logo = ResourceBL.getAbsoluteURL(logo, context);
			map.put("LogoFile", logo);
		}
	}
}
