/* Stand-in for the host platform: platform registry of menu privileges (MenuPrivService). */
package com.fenvoza.platform.service;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.platform.privilege.AbstractMenuPriv;

/**
 * The menu privileges that plug-ins register.
 */
public class MenuPrivService extends AbstractExtendService<AbstractMenuPriv> {
	public static MenuPrivService getInstance() {
		return findInstance(MenuPrivService.class);
	}
}
