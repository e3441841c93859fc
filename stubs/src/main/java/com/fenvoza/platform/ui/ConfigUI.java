/* Stand-in for the host platform: the configuration page (ConfigUI). */
package com.fenvoza.platform.ui;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.platform.FixedConfigItem;
import com.fenvoza.platform.service.FixedConfigService;
import com.fenvoza.schema.ZDConfig;

/**
 * The configuration items that plug-ins register (FixedConfigService), with their values in Config; saved values are
 * kept in ZDConfig.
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

	/** Sets the registered items given in the request, kept in ZDConfig, which the start loads. */
	@Priv
	public void save() {
		Transaction tran = new Transaction();
		for (FixedConfigItem item : FixedConfigService.getInstance().getAll()) {
			if (Request.containsKey(item.getExtendItemID())) {
				ZDConfig config = new ZDConfig();
				config.setCode(item.getExtendItemID());
				config.setValue($V(item.getExtendItemID()));
				tran.add(new Q("delete from ZDConfig where Code=?", config.getCode()));
				tran.insert(config);
			}
		}
		if (!tran.commit()) {
			fail(tran.getExceptionMessage());
			return;
		}
		load();
		success("");
	}

	/** Puts the saved values into Config. */
	public static void load() {
		for (ZDConfig config : new ZDConfig().query()) {
			Config.setValue(config.getCode(), config.getValue());
		}
	}
}
