/*
 * Builds one tag registry for CMS templates from the CMS tags, the staticize data tags and every
 * tag already held by ZhtmlTagService. getInstance assembles it once under a lock. Through the
 * overridden register, each non-framework tag is also mirrored into ZhtmlTagService.
 */
package com.fenvoza.contentcore.service;

import com.fenvoza.contentcore.tag.CmsCatalogTag;
import com.fenvoza.contentcore.tag.CmsIncludeTag;
import com.fenvoza.contentcore.tag.CmsPagebarTag;
import com.fenvoza.contentcore.tag.CmsPositionTag;
import com.fenvoza.contentcore.tag.CmsSqlTag;
import com.fenvoza.framework.collection.ReadOnlyList;
import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.framework.template.AbstractTag;
import com.fenvoza.framework.ui.zhtml.ZhtmlTagService;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.staticize.tag.impl.DataListTag;
import com.fenvoza.staticize.tag.impl.DataPagebarTag;
import com.fenvoza.staticize.tag.impl.ZSplitTag;

import java.util.concurrent.locks.ReentrantLock;

public class CMSTagService extends AbstractExtendService<AbstractTag> {
	private static volatile CMSTagService instance;
	private static ReentrantLock lock = new ReentrantLock();

	public static CMSTagService getInstance() {
		if (instance == null) {
			lock.lock();
			try {
				if (instance == null) {
					// The service is filled in a local variable and published only at the end, so
					// readers of the volatile field never see a half-registered service.
					CMSTagService tmp = findInstance(CMSTagService.class);

					tmp.register(new CmsSqlTag());
					tmp.register(new CmsCatalogTag());
					tmp.register(new CmsIncludeTag());
					tmp.register(new CmsPagebarTag());
					tmp.register(new CmsPositionTag());

					tmp.register(new DataListTag());
					tmp.register(new DataPagebarTag());
					tmp.register(new ZSplitTag());

					// Zhtml tags go straight into the map, bypassing register so they are not
					// pushed back into ZhtmlTagService. An entry with an existing ID replaces the
					// earlier one.
					for (AbstractTag tag : ZhtmlTagService.getInstance().getAll()) {
						tmp.itemMap.put(tag.getExtendItemID(), tag);
					}
					// The item list is rebuilt from the map so it includes the directly inserted
					// tags, then wrapped as read-only.
					tmp.itemList = ObjectUtil.toList(tmp.itemMap.values());
					tmp.itemList = new ReadOnlyList<AbstractTag>(tmp.itemList);

					instance = tmp;
				}
			} finally {
				lock.unlock();
			}
		}
		return instance;
	}

	@Override
	public void register(IExtendItem item) {
		super.register(item);
		// Items whose ID starts with com.fenvoza.framework stay only in this service.
		if (!item.getExtendItemID().startsWith("com.fenvoza.framework")) {
			ZhtmlTagService.getInstance().register(item);
		}
	}
}
