/*
 * Declares a free-text property whose value fingerprints the detail templates that apply to a
 * content's catalog on each publish platform in use. generateFlag computes a fresh fingerprint and
 * getValue reads the stored one back.
 */
package com.fenvoza.contentcore.property.impl;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.contentcore.util.PublishPlatformUtil;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 发布设置中最附近的一个有设置详情模板的目录
 */
public class LastDetailTemplateFlag extends AbstractProperty {
	public static final String ID = "LastTemplateFlag";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public boolean validate(String value) {
		return true;
	}

	@Override
	public String defaultValue() {
		return "";
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.LastDetailTemplateFlag}";
	}

	public static String getValue(String props) {
		return PropertyUtil.getValue(props, ID);
	}

	/**
	 * Builds one "platformID:template;" piece per used platform, so pc with a.html gives
	 * "pc:a.html;", then keeps the first 16 hex characters of the MD5 of the joined text; a
	 * changed template, platform list or platform order gives a different flag.
	 */
	public static String generateFlag(IContent content) {
		StringBuilder sb = new StringBuilder();
		for (IPublishPlatform platform : PublishPlatformService.getUsedPublishPlatform(content.getContentDAO())) {
			String template = PublishPlatformUtil.getCatalogDetailTemplate(content.getCatalogID(), platform.getExtendItemID());
			sb.append(platform.getExtendItemID()).append(":").append(template).append(";");
		}
		return StringUtil.md5Hex(sb.toString()).substring(0, 16);
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public int getUseType() {
		return 4;
	}
}
