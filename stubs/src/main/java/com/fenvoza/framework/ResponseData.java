/* Stand-in for the host platform: framework UI layer (ResponseData). */
package com.fenvoza.framework;

import com.fenvoza.framework.data.DataCollection;

/** Values a UI call returns to the page, with a status (1 success, 0 failure) and a message. */
public class ResponseData extends DataCollection {
	private int status = 1;
	private String message = "";

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setStatusAndMessage(int status, String message) {
		this.status = status;
		this.message = message;
	}
}
