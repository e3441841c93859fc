/*
 * Event type for content deletion. It passes the caller's JSON object through unchanged as the
 * payload of a message event tagged with this ID, so the caller decides which fields listeners
 * receive.
 */
package com.fenvoza.contentcore.event;

import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.platform.IEventType;
import com.fenvoza.platform.MessageEvent;

/**
 * 关联事件
 * 消息事件和关联事件的JAVA实现部分
 */
public class ContentDelete implements IEventType<JSONObject> {
	public static final String ID = "com.fenvoza.cms.content.Delete";

	/**
	 * 返回当前扩展项的ID
	 */
	public String getExtendItemID() {
		return ID;
	}

	/**
	 * 返回当前扩展项的名称
	 */
	public String getExtendItemName() {
		return "内容删除";
	}

	@Override
	public MessageEvent getEvent(JSONObject json) {
		//事件生成
		return new MessageEvent(ID, json);
	}
}
