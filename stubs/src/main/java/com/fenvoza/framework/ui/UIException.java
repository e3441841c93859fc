/* Stand-in for the host platform: framework UI layer (UIException). */
package com.fenvoza.framework.ui;

/** Error shown to the user of a UI call. */
public class UIException extends RuntimeException {
	public UIException(String message) {
		super(message);
	}
}
