/* Stand-in for the host platform: platform code lists (CodeCache). */
package com.fenvoza.platform.util;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.platform.FixedCodeType;
import com.fenvoza.platform.service.CodeService;
import com.fenvoza.schema.ZDCode;

/**
 * The items of a code type: those of the registered FixedCodeType, then the ZDCode rows of that type (a row
 * replaces the fixed item with the same value).
 */
public class CodeCache {
	public static ZDCode get(String codeType, String codeValue) {
		return getMapx(codeType).get(codeValue);
	}

	/** The items by code value, in order: fixed items first, then rows by CodeOrder. */
	public static Mapx<String, ZDCode> getMapx(String codeType) {
		Mapx<String, ZDCode> map = new Mapx<>();
		FixedCodeType type = CodeService.getInstance().get(codeType);
		if (type != null) {
			for (FixedCodeType.FixedCodeItem item : type.getFixedItems()) {
				ZDCode code = new ZDCode();
				code.setCodeType(codeType);
				code.setCodeValue(item.getValue());
				code.setCodeName(item.getName());
				code.setIcon(item.getIcon());
				code.setMemo(item.getMemo());
				map.put(item.getValue(), code);
			}
		}
		for (ZDCode code : new ZDCode().query(new Q("where CodeType=? order by CodeOrder", codeType))) {
			map.put(code.getCodeValue(), code);
		}
		return map;
	}
}
