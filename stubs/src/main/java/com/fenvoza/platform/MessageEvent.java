/* Stand-in for the host platform: platform events (MessageEvent). */
package com.fenvoza.platform;

import com.fenvoza.framework.json.JSONObject;

/**
 * The message of one event: the event type ID and its data.
 */
public class MessageEvent {
	private final String eventTypeID;
	private final JSONObject data;

	public MessageEvent(String eventTypeID, JSONObject data) {
		this.eventTypeID = eventTypeID;
		this.data = data;
	}

	@Override
	public String toString() {
		return eventTypeID + " " + data;
	}
}
