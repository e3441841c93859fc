/* Stand-in for the host platform: the configuration page (ConfigUI). */
package com.fenvoza.platform.ui;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.platform.FixedConfigItem;
import com.fenvoza.platform.service.FixedConfigService;

/**
 * The configuration items that plug-ins register (FixedConfigService), with their values in Config.
 */
@Alias("Config")
public class ConfigUI extends UIFacade {
	@Priv
	public DataTable getItems() {
		DataTable dt = new DataTable();
		dt.insertColumns("ID", "Name", "Value");
		for (FixedConfigItem item : FixedConfigService.getInstance().getAll()) {
			dt.insertRow(item.getExtendItemID(), item.getExtendItemName(), Config.getValue(item.getExtendItemID()));
		}
		return dt;
	}

	/** Sets the registered items given in the request. */
	@Priv
	public void save() {
		for (FixedConfigItem item : FixedConfigService.getInstance().getAll()) {
			if (Request.containsKey(item.getExtendItemID())) {
				Config.setValue(item.getExtendItemID(), $V(item.getExtendItemID()));
			}
		}
		success("");
	}
}
