/* Stand-in for the host platform: platform registry of data API methods (APIMethodService). */
package com.fenvoza.platform.service;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.platform.AbstractAPIMethod;

/**
 * The data API methods that plug-ins register.
 */
public class APIMethodService extends AbstractExtendService<AbstractAPIMethod> {
	public static APIMethodService getInstance() {
		return findInstance(APIMethodService.class);
	}
}
