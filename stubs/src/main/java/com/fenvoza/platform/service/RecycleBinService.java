/* Stand-in for the host platform: platform registry of recycle bin types (RecycleBinService). */
package com.fenvoza.platform.service;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.platform.IRecyclableItem;

/**
 * The recycle bin types that plug-ins register.
 */
public class RecycleBinService extends AbstractExtendService<IRecyclableItem> {
	public static RecycleBinService getInstance() {
		return findInstance(RecycleBinService.class);
	}
}
