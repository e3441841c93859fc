/* Stand-in for the host platform: the code lists page (CodeUI). */
package com.fenvoza.platform.ui;

import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.platform.FixedCodeType;
import com.fenvoza.platform.service.CodeService;
import com.fenvoza.platform.util.CodeCache;
import com.fenvoza.schema.ZDCode;

/**
 * The code lists that plug-ins register (CodeService): the types, the items of one type (fixed items and ZDCode rows,
 * as CodeCache serves them) and the adding of an item to a type that allows it.
 */
@Alias("Code")
public class CodeUI extends UIFacade {
	@Priv
	public DataTable getTypes() {
		DataTable dt = new DataTable();
		dt.insertColumns("CodeType", "CodeName", "AllowAddItem");
		for (FixedCodeType type : CodeService.getInstance().getAll()) {
			dt.insertRow(type.getExtendItemID(), type.getExtendItemName(), type.isAllowAddItem());
		}
		return dt;
	}

	@Priv
	public DataTable getItems() {
		DataTable dt = new DataTable();
		dt.insertColumns("CodeValue", "CodeName", "Icon", "Memo");
		for (ZDCode code : CodeCache.getMapx($V("CodeType")).values()) {
			dt.insertRow(code.getCodeValue(), code.getCodeName(), code.getIcon(), code.getMemo());
		}
		return dt;
	}

	/** Adds the item CodeValue, CodeName (Icon, Memo) as a ZDCode row of CodeType. */
	@Priv
	public void add() {
		FixedCodeType type = CodeService.getInstance().get($V("CodeType"));
		if (type == null || !type.isAllowAddItem()) {
			fail("Items cannot be added to code type " + $V("CodeType"));
			return;
		}
		ZDCode code = new ZDCode();
		code.setValue(Request);
		code.setCodeOrder(System.currentTimeMillis());
		if (code.insert()) {
			success("");
		} else {
			fail("Code not added");
		}
	}
}
