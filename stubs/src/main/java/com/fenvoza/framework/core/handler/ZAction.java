/* Stand-in for the host platform: framework raw request handler (ZAction). */
package com.fenvoza.framework.core.handler;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

/** Raw action of a page, preview or download: everything written goes to one output stream. */
public class ZAction {
	/** The response side: only its output stream is used. */
	public interface StandInResponse {
		OutputStream getOutputStream();
	}

	private final StandInResponse response;
	private RequestData request = new RequestData();
	private boolean binaryMode;

	/** Writes into a ByteArrayOutputStream, read back through getResponse().getOutputStream(). */
	public ZAction() {
		this(new ByteArrayOutputStream());
	}

	public ZAction(OutputStream out) {
		response = () -> out;
	}

	public void writeHTML(String html) {
		try {
			OutputStream out = response.getOutputStream();
			out.write(html.getBytes(Charset.forName(Config.getGlobalCharset())));
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Marks the output as binary (a download) rather than HTML text. */
	public void setBinaryMode(boolean binaryMode) {
		this.binaryMode = binaryMode;
	}

	public boolean isBinaryMode() {
		return binaryMode;
	}

	public RequestData getRequest() {
		return request;
	}

	public void setRequest(RequestData request) {
		this.request = request;
	}

	public StandInResponse getResponse() {
		return response;
	}
}
