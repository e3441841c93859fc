/* Stand-in for the host platform: platform registry of user preferences (UserPreferencesService). */
package com.fenvoza.platform.service;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.platform.AbstractUserPreferences;

/**
 * The user preferences that plug-ins register.
 */
public class UserPreferencesService extends AbstractExtendService<AbstractUserPreferences> {
	public static UserPreferencesService getInstance() {
		return findInstance(UserPreferencesService.class);
	}
}
