/* Stand-in for the host platform: framework extensions (ExtendException). */
package com.fenvoza.framework.extend;

/**
 * Failure of an extension action.
 */
public class ExtendException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExtendException(String message) {
		super(message);
	}
}
