package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.config.FrontAppContext;
import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCSite;

/**
 * 站点属性：前台应用的访问地址，互动页面（内容动态页、计数器等）的地址前缀
 */
public class FrontAppContextAddr extends AbstractProperty {
	public static final String ID = "FrontAppContextAddr";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.FrontAppContextAddr}";
	}

	/**
	 * Empty (use the configured front application), an absolute URL or a path from the root.
	 */
	@Override
	public boolean validate(String value) {
		// A relative path such as "cms/" fails, and so does a host given without a scheme.
		return StringUtil.isEmpty(value) || value.startsWith("http://") || value.startsWith("https://")
				|| value.startsWith("/");
	}

	@Override
	public String defaultValue() {
		// Read from the global setting on each call, and it already ends with "/".
		return FrontAppContext.getValue();
	}

	/**
	 * Preview pages use this application's own context path. Published pages use the site's
	 * value, or the configured front application when it is empty. The result ends with "/".
	 */
	public static String getValue(long siteID, boolean isPreview) {
		String value = null;
		if (isPreview) {
			// Preview ignores the site property entirely and always points at this application.
			value = Config.getContextPath();
		} else {
			ZCSite site = SiteUtil.getDAO(siteID);
			// A missing site is treated like an empty property and falls back to the global
			// setting.
			if (site != null) {
				value = PropertyUtil.getValue(site.getConfigProps(), ID);
			}
			if (StringUtil.isEmpty(value)) {
				value = FrontAppContext.getValue();
			}
		}
		// The slash is added in both branches, so "/front" becomes "/front/".
		return value.endsWith("/") ? value : value + "/";
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public int getUseType() {
		return 1;
	}
}
