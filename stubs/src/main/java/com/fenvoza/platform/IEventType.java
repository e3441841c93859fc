/* Stand-in for the host platform: platform events (IEventType). */
package com.fenvoza.platform;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * An event type (registered in EventTypeService): builds the message of one event from the object it is about.
 */
public interface IEventType<T> extends IExtendItem {
	MessageEvent getEvent(T obj);
}
