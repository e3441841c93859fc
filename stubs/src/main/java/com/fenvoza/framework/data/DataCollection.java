/* Stand-in for the host platform: framework data layer (DataCollection). */
package com.fenvoza.framework.data;

import com.fenvoza.framework.collection.Mapx;

/**
 * Map of named values, the base of the request and response data.
 */
public class DataCollection extends Mapx<String, Object> {
	private static final long serialVersionUID = 1L;
}
