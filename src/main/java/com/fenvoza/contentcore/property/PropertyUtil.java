/*
 * Converts between property text (a JSON object) and a string map. It reads or replaces one key
 * through a full parse and re-serialise, and lists registered properties by use-type bit.
 */
package com.fenvoza.contentcore.property;

import com.fenvoza.contentcore.IProperty;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.json.JSON;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 属性工具类。站点、栏目、内容的ConfigProps以及平台属性的Properties都是一个JSON对象文本，
 * 如 {"PublishPlatform":"pc","IndexEnable":"Y"}，值都按字符串读出。
 */
public class PropertyUtil {

	/**
	 * 解析属性文本，空文本得到空的Mapx
	 */
	public static Mapx<String, String> parse(String props) {
		Mapx<String, String> map = new Mapx<String, String>();
		// Whitespace-only text such as "  " is treated as empty, so the JSON parser is never given
		// it.
		if (StringUtil.isEmpty(props) || StringUtil.isEmpty(props.trim())) {
			return map;
		}
		JSONObject json = JSON.parseJSONObject(props);
		for (Map.Entry<String, Object> e : json.entrySet()) {
			// Null JSON values stay null and other values become their string form, so the number
			// 5 reads as "5".
			map.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
		}
		return map;
	}

	/**
	 * 转为属性文本
	 */
	public static String toString(Mapx<String, String> map) {
		return JSON.toJSONString(map);
	}

	/**
	 * 读取属性值，没有时返回null
	 */
	public static String getValue(String props, String key) {
		return parse(props).getString(key);
	}

	/**
	 * 设置属性值，返回新的属性文本
	 */
	public static String setValue(String props, String key, String value) {
		Mapx<String, String> map = parse(props);
		map.put(key, value);
		return toString(map);
	}

	/**
	 * 获取含有指定使用类型的所有已注册属性
	 */
	public static List<IProperty> getPropertiesByUserType(int useType) {
		List<IProperty> list = new ArrayList<IProperty>();
		// Uses the bit test, so asking for 2 returns properties of use type 2, 3, 6 or 7.
		for (IProperty p : PropertyService.getInstance().getAll()) {
			if (p.hasUseType(useType)) {
				list.add(p);
			}
		}
		return list;
	}
}
