/* Stand-in for the host platform: framework utilities (Errorx). */
package com.fenvoza.framework.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Error messages collected per thread. A message is pending until a getAllMessage() or getMessages() call
 * has read it ("dealt with"); hasError() tells whether any message is pending. The messages of the last
 * batch stay readable by printString() until a new error starts the next batch.
 */
public class Errorx {
	private static final ThreadLocal<List<Message>> messages = ThreadLocal.withInitial(ArrayList::new);

	private static class Message {
		final String text;
		boolean dealt;

		Message(String text) {
			this.text = text;
		}
	}

	public static void addError(String message) {
		List<Message> list = messages.get();
		if (hasDealed()) {
			list.clear();
		}
		list.add(new Message(message));
	}

	public static boolean hasError() {
		return !hasDealed();
	}

	/** True when every message has been read (also when there is none). */
	public static boolean hasDealed() {
		for (Message m : messages.get()) {
			if (!m.dealt) {
				return false;
			}
		}
		return true;
	}

	/** The pending messages, which are then dealt with. */
	public static String[] getMessages() {
		List<String> list = new ArrayList<String>();
		for (Message m : messages.get()) {
			if (!m.dealt) {
				list.add(m.text);
				m.dealt = true;
			}
		}
		return list.toArray(new String[0]);
	}

	/** The pending messages one a line, which are then dealt with. */
	public static String getAllMessage() {
		return String.join("\n", getMessages());
	}

	/** Every message of the current batch, read or not, for the log. */
	public static String printString() {
		StringBuilder sb = new StringBuilder("Errors:");
		for (Message m : messages.get()) {
			sb.append("\n").append(m.text);
		}
		return sb.toString();
	}
}
