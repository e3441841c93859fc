/* Stand-in for the host platform: framework UI layer (UIFacade). */
package com.fenvoza.framework;

import com.fenvoza.framework.json.JSON;
import com.fenvoza.framework.json.JSONArray;

/**
 * Base of the UI classes. Request, Response and Cookies are those of the call running on this
 * thread (see {@link Current}), so UI objects created during one call share them.
 */
public class UIFacade {
	protected RequestData Request = Current.getRequest();
	protected ResponseData Response = Current.getResponse();
	protected CookieData Cookies = Current.getCookies();

	/** Makes the given parameters the request of this object and of the running call. */
	public void setRequest(RequestData request) {
		Request = request;
		Current.setRequest(request);
	}

	public ResponseData getResponse() {
		return Response;
	}

	protected String $V(String key) {
		return Request.getString(key);
	}

	protected long $L(String key) {
		return Request.getLong(key);
	}

	protected int $I(String key) {
		return Request.getInt(key);
	}

	protected boolean $B(String key) {
		String v = $V(key);
		return "true".equalsIgnoreCase(v) || "Y".equalsIgnoreCase(v);
	}

	/** The value as a JSONArray: a JSON array text "[..]" or a comma separated list; empty when absent. */
	protected JSONArray $A(String key) {
		Object v = Request.get(key);
		if (v instanceof JSONArray) {
			return (JSONArray) v;
		}
		String s = v == null ? "" : v.toString().trim();
		if (s.startsWith("[")) {
			return (JSONArray) JSON.parse(s);
		}
		JSONArray arr = new JSONArray();
		for (String item : s.split(",")) {
			if (!item.trim().isEmpty()) {
				arr.add(item.trim());
			}
		}
		return arr;
	}

	protected void $S(String key, Object value) {
		Response.put(key, value);
	}

	protected void success(String message) {
		Response.setStatusAndMessage(1, message);
	}

	protected void fail(String message) {
		Response.setStatusAndMessage(0, message);
	}
}
