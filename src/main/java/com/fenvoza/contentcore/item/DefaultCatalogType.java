/*
 * Defines the default catalog type: its flags allow child catalogs, a free content type and
 * merging, and its pages are produced by the publish platforms and by PublishBL. Publishing loops
 * over the site's used platforms, while preview and interactive requests share one page writer
 * that differs only in the interactive flag.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.IPublishPlatform;
import com.fenvoza.contentcore.bl.PublishBL;
import com.fenvoza.contentcore.service.PublishPlatformService;
import com.fenvoza.framework.core.handler.ZAction;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;

/**
 * 默认栏目类型（未设置类型的栏目即此类型）：栏目按模板生成首页和列表页，可有子栏目，内容类型可选，可合并
 */
public class DefaultCatalogType implements ICatalogType {
	public static final String ID = "Default";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "@{Contentcore.DefaultCatalogType}";
	}

	@Override
	public boolean canHasChild() {
		return true;
	}

	@Override
	public boolean isContentTypeFixed() {
		return false;
	}

	@Override
	public boolean canMerge() {
		return true;
	}

	/**
	 * 栏目的内容列表页面
	 */
	@Override
	public String getAdminURL(ZCCatalog catalog) {
		// A null catalog gives the bare list page; catalog 12 gives
		// "contentcore/contentList.zhtml?CatalogID=12".
		return "contentcore/contentList.zhtml" + (catalog == null ? "" : "?CatalogID=" + catalog.getID());
	}

	/**
	 * 在站点使用的各发布平台上发布栏目的首页和列表页
	 */
	@Override
	public void publish(ZCCatalog catalog, boolean afterContentChange) {
		// Each platform the site uses publishes its own index and list pages, so a site on two
		// platforms publishes the catalog twice.
		for (IPublishPlatform pt : PublishPlatformService.getUsedPublishPlatform(catalog.getSiteID())) {
			pt.publishCatalogIndexAndList(catalog, afterContentChange);
		}
	}

	@Override
	public void preview(ZCCatalog catalog, ZAction za) {
		writePage(catalog, za, false);
	}

	@Override
	public void interactive(ZCCatalog catalog, ZAction za) {
		writePage(catalog, za, true);
	}

	/**
	 * 按请求中的PlatformID（默认pc）和PageIndex写出栏目页面，不能生成时写出原因
	 */
	private void writePage(ZCCatalog catalog, ZAction za, boolean interactive) {
		String platformID = za.getRequest().getString("PlatformID");
		if (StringUtil.isEmpty(platformID)) {
			platformID = "pc";
		}
		String html = PublishBL.getCatalogPage(catalog, platformID, za.getRequest().getInt("PageIndex"), interactive);
		// A null page means generation failed, so the collected error messages are written instead
		// of an empty body.
		za.writeHTML(html == null ? Errorx.getAllMessage() : html);
	}
}
