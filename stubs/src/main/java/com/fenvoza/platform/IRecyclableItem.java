/* Stand-in for the host platform: platform recycle bin (IRecyclableItem). */
package com.fenvoza.platform;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.IExtendItem;

/**
 * A kind of deleted data shown in the platform's recycle bin: lists it, deletes it for good or recovers it.
 */
public interface IRecyclableItem extends IExtendItem {
	RecycbinListData getRecycleBinList(Mapx<String, Object> map, int pagesize, int pageindex, String sortString);

	void executeDeleteAction(String[] ids, Transaction trans);

	void executeRecoveryAction(String[] ids, Transaction trans);
}
