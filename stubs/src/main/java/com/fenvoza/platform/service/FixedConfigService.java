/* Stand-in for the host platform: platform registry of fixed configuration items (FixedConfigService). */
package com.fenvoza.platform.service;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.platform.FixedConfigItem;

/**
 * The fixed configuration items that plug-ins register.
 */
public class FixedConfigService extends AbstractExtendService<FixedConfigItem> {
	public static FixedConfigService getInstance() {
		return findInstance(FixedConfigService.class);
	}
}
