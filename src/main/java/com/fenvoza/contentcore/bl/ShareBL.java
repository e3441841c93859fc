/*
 * Reads a share script resource by name and replaces its @{ShareCode}, @{ShareStyle},
 * @{ShareColor} and @{ShareType} placeholders with values from the map.
 */
package com.fenvoza.contentcore.bl;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.ui.resource.UIResourceFile;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 将分享模板js的@{***}关键字替换
 */
public class ShareBL {
	/**
	 * 替换@{**}字段
	 * @param jsName
	 * @param map
	 * @return
	 */
	public static Object dealStringContent(String jsName, Mapx<String,Object> map){
		String fileContent = new UIResourceFile(jsName).readText();
		fileContent = StringUtil.replaceEx(fileContent, "@{ShareCode}", map.getString("ShareCode"));
		// The style value gets a leading underscore, so a ShareStyle of "2" is written as "_2".
		fileContent = StringUtil.replaceEx(fileContent, "@{ShareStyle}", "_"+map.getString("ShareStyle"));
		fileContent = StringUtil.replaceEx(fileContent, "@{ShareColor}", map.getString("ShareColor"));
		fileContent = StringUtil.replaceEx(fileContent, "@{ShareType}", map.getString("ShareType"));
		// The result is always the replaced script text, returned as Object.
		return fileContent;
	}
}
