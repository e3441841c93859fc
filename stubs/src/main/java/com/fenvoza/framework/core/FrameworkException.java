/* Stand-in for the host platform: framework core (FrameworkException). */
package com.fenvoza.framework.core;

/**
 * Unchecked error of the framework.
 */
public class FrameworkException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FrameworkException(String message) {
		super(message);
	}

	public FrameworkException(Throwable cause) {
		super(cause);
	}

	public FrameworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
