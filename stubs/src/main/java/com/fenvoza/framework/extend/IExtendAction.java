/* Stand-in for the host platform: framework extensions (IExtendAction). */
package com.fenvoza.framework.extend;

/**
 * An action registered against an extension point; ExtendManager.invoke runs it when usable.
 */
public interface IExtendAction {
	boolean isUsable();

	Object execute(Object[] args) throws ExtendException;
}
