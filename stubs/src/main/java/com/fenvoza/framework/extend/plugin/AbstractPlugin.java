/* Stand-in for the host platform: framework plug-ins (AbstractPlugin). */
package com.fenvoza.framework.extend.plugin;

/**
 * Base of a plug-in class named by a registration file; PluginManager.startAll creates and starts it.
 */
public abstract class AbstractPlugin {

	public void start() {
	}

	public void stop() {
	}
}
