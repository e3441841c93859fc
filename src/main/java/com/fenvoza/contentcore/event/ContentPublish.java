/*
 * Builds the content publish message event from an IContent, putting only its ID and content type
 * ID into a new JSON payload under this event's ID.
 */
package com.fenvoza.contentcore.event;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.platform.IEventType;
import com.fenvoza.platform.MessageEvent;

/**
 * 关联事件
 * 消息事件和关联事件的JAVA实现部分
 */
public class ContentPublish implements IEventType<IContent> {
	public static final String ID = "com.fenvoza.cms.content.Publish";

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
		return "内容发布";
	}

	@Override
	public MessageEvent getEvent(IContent content) {
		//参数声明
		JSONObject json = new JSONObject();

		//参数赋值
		json.put("ID",content.getID());
		// Listeners receive the content type alongside the ID. A null content argument fails at
		// the getID call above, before any event is built.
		json.put("ContentType", content.getContentTypeID());
		//事件生成
		return new MessageEvent(ID, json);
	}
}
