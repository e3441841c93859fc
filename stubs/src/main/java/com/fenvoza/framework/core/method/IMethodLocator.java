/* Stand-in for the host platform: framework method locator (IMethodLocator). */
package com.fenvoza.framework.core.method;

/**
 * A UI method found by name, ready to be run in the current request.
 */
public interface IMethodLocator {
	void execute();
}
