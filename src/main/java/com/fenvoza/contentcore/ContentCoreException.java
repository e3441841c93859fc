/*
 * Content-core error type that passes a message, a cause, or both straight to FrameworkException,
 * adding no state of its own.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.core.FrameworkException;

public class ContentCoreException extends FrameworkException {
	private static final long serialVersionUID = 1L;

	public ContentCoreException(String message) {
		super(message);
	}

	public ContentCoreException(Throwable t) {
		super(t);
	}

	public ContentCoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
