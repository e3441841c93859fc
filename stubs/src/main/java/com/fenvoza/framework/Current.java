/* Stand-in for the host platform: framework request context (Current). */
package com.fenvoza.framework;

import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.template.AbstractExecuteContext;

/**
 * Context of the call running on this thread: its request (which also keeps the values put here),
 * response, cookies, transaction and template context.
 */
public class Current {
	private static class Context {
		RequestData request = new RequestData();
		ResponseData response = new ResponseData();
		CookieData cookies = new CookieData();
		Transaction transaction;
		AbstractExecuteContext executeContext;
	}

	private static final ThreadLocal<Context> context = ThreadLocal.withInitial(Context::new);

	/** Drops this thread's context; the next call starts with a fresh one. */
	public static void clear() {
		context.remove();
	}

	public static Transaction getTransaction() {
		Context c = context.get();
		if (c.transaction == null) {
			c.transaction = new Transaction();
		}
		return c.transaction;
	}

	/** A value of the running call: a request parameter or a value put during the call. */
	public static Object get(String key) {
		return getRequest().get(key);
	}

	public static void put(String key, Object value) {
		getRequest().put(key, value);
	}

	public static CookieData getCookies() {
		return context.get().cookies;
	}

	public static String getCookie(String name) {
		return getCookies().get(name);
	}

	/** Keeps the template context the call works in. */
	public static void setExecuteContext(AbstractExecuteContext executeContext) {
		context.get().executeContext = executeContext;
	}

	static RequestData getRequest() {
		return context.get().request;
	}

	static void setRequest(RequestData request) {
		context.get().request = request;
	}

	static ResponseData getResponse() {
		return context.get().response;
	}
}
