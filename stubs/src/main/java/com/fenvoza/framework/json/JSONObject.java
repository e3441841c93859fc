/* Stand-in for the host platform: framework JSON (JSONObject). */
package com.fenvoza.framework.json;

import com.fenvoza.framework.collection.Mapx;

/**
 * JSON object: a Mapx whose toString() is its JSON text.
 */
public class JSONObject extends Mapx<String, Object> {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
