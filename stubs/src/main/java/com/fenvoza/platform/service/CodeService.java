/* Stand-in for the host platform: platform code lists (CodeService). */
package com.fenvoza.platform.service;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.platform.FixedCodeType;

/**
 * The code lists that plug-ins define in Java (FixedCodeType items), by code type.
 */
public class CodeService extends AbstractExtendService<FixedCodeType> {
	public static CodeService getInstance() {
		return findInstance(CodeService.class);
	}
}
