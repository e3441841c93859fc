package com.fenvoza.contentcore.event;

import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.platform.IEventType;
import com.fenvoza.platform.MessageEvent;
import com.fenvoza.schema.ZCCatalog;

/**
 * 关联事件
 * 消息事件和关联事件的JAVA实现部分
 */
public class CatalogSave implements IEventType<ZCCatalog> {
	/**
	 * Listeners subscribe by this ID, so changing it detaches every existing subscriber.
	 */
	public static final String ID = "com.fenvoza.cms.catalog.Save";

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
		return "栏目保存";
	}

	/**
	 * The payload carries only the catalog ID; catalog must not be null.
	 */
	@Override
	public MessageEvent getEvent(ZCCatalog catalog) {
		//参数声明
		JSONObject json = new JSONObject();
		//参数赋值
		json.put("ID", catalog.getID());
		//事件生成
		return new MessageEvent(ID, json);
	}
}
