/* Stand-in for the host platform: platform user preferences (AbstractUserPreferences). */
package com.fenvoza.platform;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * A user preference item: its value when the user set none, and the check of a value the user enters.
 */
public abstract class AbstractUserPreferences implements IExtendItem {
	public abstract String defaultValue();

	public abstract boolean validate(String value);
}
