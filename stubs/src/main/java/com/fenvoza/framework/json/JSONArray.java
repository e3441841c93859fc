/* Stand-in for the host platform: framework JSON (JSONArray). */
package com.fenvoza.framework.json;

import java.util.ArrayList;

/**
 * JSON array: a list whose toString() is its JSON text.
 */
public class JSONArray extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
