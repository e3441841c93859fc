/* Stand-in for the host platform: framework UI layer (RequestData). */
package com.fenvoza.framework;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataCollection;

/** Parameters of a UI call, with the page URL and the HTTP headers. */
public class RequestData extends DataCollection {
	private String url = "";
	private Mapx<String, String> headers = new Mapx<>();

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public Mapx<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Mapx<String, String> headers) {
		this.headers = headers;
	}
}
