package com.fenvoza.contentcore;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.schema.ZCOperation;

/**
 * 站点的延时操作类型（保存在ZCOperation中，可生效或撤消），注册在OperationTypeService中
 * 
 */
public interface IOperationType extends IExtendItem {
	/**
	 * 将请求中的值转为操作的属性（ConfigProps）
	 */
	Mapx<String, String> parse(Mapx<String, Object> map);

	/**
	 * 使操作生效
	 */
	boolean execute(ZCOperation operation);

	/**
	 * 撤消操作
	 */
	boolean rollBack(ZCOperation operation);
}
