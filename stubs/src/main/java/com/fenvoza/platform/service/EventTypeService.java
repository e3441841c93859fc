/* Stand-in for the host platform: platform events (EventTypeService). */
package com.fenvoza.platform.service;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.platform.IEventType;
import com.fenvoza.platform.MessageEvent;
import com.fenvoza.platform.util.MessageCache;

/**
 * The registered event types. put(..) has the event type build the message of an event and hands it to the
 * message box (MessageCache).
 */
public class EventTypeService extends AbstractExtendService<IEventType<?>> {
	public static EventTypeService getInstance() {
		return findInstance(EventTypeService.class);
	}

	@SuppressWarnings("unchecked")
	public static void put(String eventTypeID, Object obj) {
		IEventType<Object> type = (IEventType<Object>) getInstance().get(eventTypeID);
		if (type == null) {
			LogUtil.warn("Event type not registered: " + eventTypeID);
			return;
		}
		MessageEvent event = type.getEvent(obj);
		LogUtil.info("Event " + event);
		MessageCache.add(event);
	}
}
