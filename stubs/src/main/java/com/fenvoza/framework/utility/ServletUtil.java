/* Stand-in for the host platform: framework utilities (ServletUtil). */
package com.fenvoza.framework.utility;

import com.fenvoza.framework.Current;

/**
 * Request parameters of the running call.
 */
public class ServletUtil {

	/**
	 * The named parameter of the running call, as text (null when absent). A servlet container would hand
	 * it over in ISO-8859-1 and it would be re-decoded here; the stand-in's parameters are already text.
	 */
	public static String getChineseParameter(String name) {
		Object v = Current.get(name);
		return v == null ? null : v.toString();
	}
}
