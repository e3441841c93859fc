/* Stand-in for the host platform: the recycle bin page (RecycleBinUI). */
package com.fenvoza.platform.ui;

import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.IRecyclableItem;
import com.fenvoza.platform.RecycbinListData;
import com.fenvoza.platform.service.RecycleBinService;

/**
 * The recycle bin of the items that plug-ins register (RecycleBinService), chosen by Type (the item's ID): one page of
 * its deleted data (the item's own filters in the request), and the recovery or deletion for good of the IDs.
 */
@Alias("RecycleBin")
public class RecycleBinUI extends UIFacade {
	@Priv
	public void list(DataGridAction dga) {
		IRecyclableItem item = getItem();
		if (item != null) {
			RecycbinListData data = item.getRecycleBinList(Request, dga.getPageSize(), dga.getPageIndex(), "");
			dga.setTotal(data.getCount());
			dga.bindData(data.getDataTable());
		}
	}

	@Priv
	public void recover() {
		execute(true);
	}

	@Priv
	public void delete() {
		execute(false);
	}

	/** Recovers or deletes the IDs of the item in one transaction. */
	private void execute(boolean recover) {
		IRecyclableItem item = getItem();
		if (item == null) {
			return;
		}
		String[] ids = StringUtil.splitEx($V("IDs"), ",");
		Transaction trans = new Transaction();
		if (recover) {
			item.executeRecoveryAction(ids, trans);
		} else {
			item.executeDeleteAction(ids, trans);
		}
		if (trans.commit()) {
			success("");
		} else {
			fail(trans.getExceptionMessage());
		}
	}

	private IRecyclableItem getItem() {
		IRecyclableItem item = RecycleBinService.getInstance().get($V("Type"));
		if (item == null) {
			fail("No recycle bin of type " + $V("Type"));
		}
		return item;
	}
}
