/* Stand-in for the host platform: platform data API (APIRequest). */
package com.fenvoza.platform.api;

import com.fenvoza.framework.collection.Mapx;

/**
 * A call of an API method: its parameters by name.
 */
public class APIRequest {
	private final Mapx<String, Object> parameters;

	public APIRequest(Mapx<String, Object> parameters) {
		this.parameters = parameters;
	}

	public Mapx<String, Object> getParameters() {
		return parameters;
	}
}
