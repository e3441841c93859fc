/* Stand-in for the host platform: platform message box (MessageCache). */
package com.fenvoza.platform.util;

import com.fenvoza.platform.MessageEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The message box of the console's back-end: the event messages that EventTypeService handed in, none read yet
 * (the stand-in has no page that reads them).
 */
public class MessageCache {
	private static final List<MessageEvent> unread = new ArrayList<>();

	public static synchronized void add(MessageEvent event) {
		unread.add(event);
	}

	/** The unread messages, oldest first. */
	public static synchronized List<MessageEvent> getUnread() {
		return new ArrayList<>(unread);
	}

	public static synchronized int getNoReadCount() {
		return unread.size();
	}
}
